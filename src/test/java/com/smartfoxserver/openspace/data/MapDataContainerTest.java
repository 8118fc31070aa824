/*
 * Builds a 5x1 map on a two-tile library and checks two things about updateMapData: how it merges
 * tiles and groups and changes the version, and that getPathfinderGraph never returns null for a
 * reader on another thread while updates run.
 */
package com.smartfoxserver.openspace.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.smartfoxserver.openspace.OpenSpaceSharedData;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

public class MapDataContainerTest
{
	@Test
	public void updateMergesChangedUnchangedAndRemovedTilesWithTheirGroups() throws Exception
	{
		AssetsLibrary library = new AssetsLibrary("lib", JSONObject.fromObject("{skins:[],supertiles:[],backgrounds:[],swf:{},tiles:[{i:'g',w:true},{i:'r'}]}"));
		OpenSpaceSharedData data = new OpenSpaceSharedData();
		data.avatarTypes = new HashMap<String, Avatar>();
		// human is registered so that getPathfinderGraph("human") has a type to build for.
		data.avatarTypes.put("human", new Avatar("human"));
		MapDataContainer map = new MapDataContainer("lib#m", JSONObject.fromObject("{w:5,h:1,e:true,"
			+ "tiles:[{ix:0,i:'g',g:'a'},{ix:2,i:'g',g:'b'},{ix:3,i:'g'},{ix:4,i:'g'}],groups:[{i:'a',n:1},{i:'b',n:2}]}"), library, data);
		String version = map.getVersion();
		// A short pause so the version after the update differs from the first.
		Thread.sleep(5);
		
		// Index 1 is new, 2 is removed, 0 and 3 stay and 4 lies above the top index
		map.updateMapData(JSONObject.fromObject("{tix:3,tiles:{'1':{ix:1,i:'r',g:'c'},'2':null},groups:{c:{i:'c',n:3}}}"), library);
		
		// Expected merge: tix 3 drops index 4, null removes index 2, and index 1 is added. Group
		// b, used only by the removed tile, disappears, and the new group c is kept.
		JSONObject merged = JSONObject.fromObject(map.getCompactDataString());
		assertEquals(List.of("0g", "1r", "3g"), ((List<?>) merged.getJSONArray("tiles")).stream()
			.map(tile -> ((JSONObject) tile).getString("ix") + ((JSONObject) tile).getString("i")).collect(Collectors.toList()));
		assertEquals(JSONArray.fromObject("[{i:'a',n:1},{i:'c',n:3}]"), merged.getJSONArray("groups"));
		assertEquals(5, merged.getInt("w"));
		assertNotEquals(version, map.getVersion());
		
		// A reader on another thread always finds the graph while updates rebuild it
		AtomicInteger missing = new AtomicInteger();
		Thread updates = new Thread(() ->
		{
			for (int i = 0; i < 2000; i++)
			{
				try
				{
					// An empty change still runs the whole update. The checked exception is
					// wrapped because a Runnable can't throw it.
					map.updateMapData(JSONObject.fromObject("{tix:3,tiles:{}}"), library);
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
			}
		});
		updates.start();
		
		// Reads as fast as it can until the update thread ends, counting each null.
		while (updates.isAlive())
		{
			if (map.getPathfinderGraph("human") == null)
				missing.incrementAndGet();
		}
		
		assertEquals(0, missing.get());
	}
}
