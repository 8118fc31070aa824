package com.smartfoxserver.openspace.managers.pathfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.smartfoxserver.openspace.ExtensionHarness;
import com.smartfoxserver.openspace.OpenSpaceExtension;

import it.gotoandplay.smartfoxserver.data.User;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The configured pathfinder type and time limits, through config file, init() and the extension.
 */
public class PathfinderTest extends ExtensionHarness
{
	@Test
	public void concurrentPathfinderFindsPathsThereAndBack() throws Exception
	{
		configure("synchronized", "concurrent");
		start(new OpenSpaceExtension());
		User alice = user("alice", "human");
		joinGarden(alice);
		
		assertTimeoutPreemptively(Duration.ofSeconds(10), () ->
		{
			send(alice, 2, "_os_path", "{sx:0,sy:0,sz:0,tx:1,ty:2,tz:0,trim:0}");
			assertEquals(List.of(6, 6, 4), reply(alice).getJSONArray("pth"));
			send(alice, 2, "_os_path", "{sx:1,sy:2,sz:0,tx:0,ty:0,tz:0,trim:0}");
			assertEquals(List.of(0, 2, 2), reply(alice).getJSONArray("pth"));
		});
	}
	
	@Test
	public void quitLimitStopsALongSearch() throws Exception
	{
		configure("<PfMaxTimeBeforeQuit>2000", "<PfMaxTimeBeforeQuit>1");
		
		// A 60x60 field whose corner (0,0) is walled off by rocks: the search visits every tile
		StringBuilder tiles = new StringBuilder();
		
		for (int ix = 0; ix < 3600; ix++)
			tiles.append(ix > 0 ? "," : "").append("{ix:" + ix + ",i:'" + (ix == 1 || ix == 60 || ix == 61 ? "rock" : "grass") + "'}");
		
		write("data/demo#field.map", "{w:60,h:60,e:true,tiles:[" + tiles + "]}");
		addMapRoom(3, "demo#field", null);
		start(new OpenSpaceExtension());
		User alice = user("alice", "human");
		send(alice, 1, "_os_map", "{room:3,pwd:''}");
		alice.received.clear();
		
		send(alice, 3, "_os_path", "{sx:59,sy:59,sz:0,tx:0,ty:0,tz:0,trim:0}");
		assertEquals("_os_pathErr", reply(alice).getString("_cmd"));
		
		// The stopped search leaves no parent links behind: a step from a node it reached is one step
		assertTimeoutPreemptively(Duration.ofSeconds(10), () ->
		{
			send(alice, 3, "_os_path", "{sx:58,sy:59,sz:0,tx:57,ty:59,tz:0,trim:0}");
			assertEquals(List.of(0), reply(alice).getJSONArray("pth"));
		});
	}
}
