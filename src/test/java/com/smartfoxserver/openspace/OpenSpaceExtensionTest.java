/*
 * Drives a started extension through its request commands (init, map, inventory, update, path and
 * stop) and through its public calls sendAvatarToMap, moveAvatar and setEventsListener. Each test
 * checks the replies users receive, the room membership and the position variables left behind.
 * Every test starts its own extension on the harness zone and joins users before sending requests.
 * reply() fails when more than one message is pending, so each reply is read, or the list cleared,
 * before the next check. Files are edited in the working openSpace folder before the request that
 * reads them.
 */
package com.smartfoxserver.openspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.smartfoxserver.openspace.utils.Utility;

import it.gotoandplay.smartfoxserver.data.Room;
import it.gotoandplay.smartfoxserver.data.User;
import it.gotoandplay.smartfoxserver.events.InternalEventObject;
import it.gotoandplay.smartfoxserver.lib.ActionscriptObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * One test a job, each through a real extension joined to the host stand-in.
 */
public class OpenSpaceExtensionTest extends ExtensionHarness
{
	/**
	 * A path request from (0,0,0) to (1,2,0) with no trim; on the shipped garden map the tests
	 * expect the path [6, 6, 4] for it.
	 */
	private static final String PATH_TO_1_2 = "{sx:0,sy:0,sz:0,tx:1,ty:2,tz:0,trim:0}";
	
	@Test
	public void initSendsConfigurationAndMissingConfigRefusesEveryCommand() throws Exception
	{
		start(new OpenSpaceExtension());
		User alice = user("alice", "human");
		
		// Every value checked below comes from the shipped OpenSpace_server.xml, sent back in the
		// reply to _os_init.
		send(alice, 1, "_os_init", "{}");
		JSONObject init = reply(alice);
		assertEquals("_os_init", init.getString("_cmd"));
		assertEquals(50, init.getJSONObject("terrains").getInt("water"));
		JSONObject human = init.getJSONObject("avatarTypes").getJSONObject("human");
		assertEquals("HumanAvatar", human.getString("mainClass"));
		assertEquals("HumanGhost", human.getString("ghostClass"));
		assertEquals(2, human.getInt("stature"));
		assertTrue(human.getJSONArray("terrains").containsAll(List.of("grass", "*")));
		assertTrue(init.getBoolean("use8Dirs"));
		assertTrue(init.getBoolean("ops"));
		
		// start() replaces the harness extension, so the sends below reach the second instance,
		// which started without a configuration file.
		Files.delete(FOLDER.resolve("OpenSpace_server.xml"));
		start(new OpenSpaceExtension());
		
		// One payload carries every parameter any of these commands reads, so silence can't come
		// from a missing parameter.
		for (String cmd : new String[] { "_os_init", "_os_map", "_os_inv", "_os_upd", "_os_path", "_os_stop" })
			send(alice, 2, cmd, "{room:2,pwd:'',chg:'{}',ver:'v',sx:0,sy:0,sz:0,tx:0,ty:0,tz:0,dir:0,trim:0}");
		
		// A refused command sends nothing at all, and _os_map does not join the room either.
		assertTrue(alice.received.isEmpty());
		assertFalse(zone.getRoom(2).contains("alice"));
	}
	
	@Test
	public void mapJoinsTheRoomAndSendsTheMapWithItsAssets() throws Exception
	{
		start(new OpenSpaceExtension());
		User alice = user("alice", "human");
		
		send(alice, 1, "_os_map", "{room:2,pwd:''}");
		JSONObject reply = reply(alice);
		assertEquals("_os_map", reply.getString("_cmd"));
		assertEquals("demo", reply.getString("pId"));
		assertEquals(2, reply.getInt("rId"));
		assertTrue(reply.getString("ver").startsWith("v"));
		// The nested "map" is the map data itself, 12 tiles; the outer object adds the skins,
		// tiles, backgrounds and swf lists collected for it.
		JSONObject map = reply.getJSONObject("map");
		assertEquals(12, map.getJSONObject("map").getJSONArray("tiles").size());
		assertEquals(3, map.getJSONArray("skins").size());
		assertEquals(3, map.getJSONArray("tiles").size());
		assertEquals("sky", map.getJSONArray("backgrounds").getJSONObject(0).getString("i"));
		assertEquals(List.of("tiles.swf"), map.getJSONArray("skinSwf"));
		assertEquals(List.of("backgrounds.swf"), map.getJSONArray("bgSwf"));
		assertTrue(zone.getRoom(2).contains("alice"));
		
		// A room with no map
		send(alice, 1, "_os_map", "{room:1,pwd:''}");
		// Room 1 has no _os_mapId variable, which gives _os_mapErr.
		assertEquals("_os_mapErr", reply(alice).getString("_cmd"));
		
		// A wrong password: the join fails and the position variables come back
		addMapRoom(3, "demo#garden", "secret");
		// broadcast is false, so setting the variables sends no message and reply() sees only the
		// map error.
		Utility.setUserAvatarPosition(alice, 1, 2, 0, 4, false);
		send(alice, 1, "_os_map", "{room:3,pwd:'nope'}");
		assertEquals("_os_mapErr", reply(alice).getString("_cmd"));
		assertFalse(zone.getRoom(3).contains("alice"));
		assertEquals(1, position(alice, "px"));
		assertEquals(2, position(alice, "py"));
		
		// A map naming a tile the library doesn't have
		write("data/demo#broken.map", "{w:1,h:1,e:true,tiles:[{ix:0,i:'lava'}]}");
		// A map that names an unknown tile gives _os_mapFail, which differs from the _os_mapErr of
		// a missing map or a failed join.
		addMapRoom(4, "demo#broken", null);
		send(alice, 1, "_os_map", "{room:4,pwd:''}");
		assertEquals("_os_mapFail", reply(alice).getString("_cmd"));
	}
	
	@Test
	public void sendAvatarToMapJoinsAndSendsTheMap() throws Exception
	{
		start(new OpenSpaceExtension());
		User alice = user("alice", "human");
		
		// A null password joins room 2 just as the _os_map request does, and the same map reply
		// follows.
		extension.sendAvatarToMap(alice, 2, null);
		JSONObject reply = reply(alice);
		assertEquals("_os_map", reply.getString("_cmd"));
		assertEquals(2, reply.getInt("rId"));
		assertTrue(zone.getRoom(2).contains("alice"));
	}
	
	@Test
	public void inventorySendsItemsWithTheirAssets() throws Exception
	{
		start(new OpenSpaceExtension());
		User alice = user("alice", "human");
		
		send(alice, 1, "_os_inv", "{id:'demo'}");
		JSONObject reply = reply(alice);
		assertEquals("_os_inv", reply.getString("_cmd"));
		// The demo inventory has two items, and "lib" carries the assets those items use.
		assertEquals(2, reply.getJSONObject("inv").getJSONArray("items").size());
		JSONObject lib = reply.getJSONObject("lib");
		assertEquals("pond", lib.getJSONArray("supertiles").getJSONObject(0).getString("i"));
		assertEquals(3, lib.getJSONArray("tiles").size());
		assertEquals(3, lib.getJSONArray("skins").size());
		assertEquals(List.of("tiles.swf"), lib.getJSONArray("skinSwf"));
		
		// An item naming an asset the library doesn't have
		Files.copy(FOLDER.resolve("data/demo.lib"), FOLDER.resolve("data/other.lib"));
		// The copied library loads as it is, so only the inventory item naming 'lava' can cause
		// _os_invErr.
		write("data/other.inv", "{items:[{i:'x',t:'t',a:'lava'}]}");
		send(alice, 1, "_os_inv", "{id:'other'}");
		assertEquals("_os_invErr", reply(alice).getString("_cmd"));
	}
	
	@Test
	public void updateSavesTheMapAndTellsTheRoom() throws Exception
	{
		start(new OpenSpaceExtension());
		List<Room> updated = new ArrayList<Room>();
		// IOpenSpaceEventsListener has one method, so a method reference serves as listener and
		// records each room passed to onMapUpdated.
		extension.setEventsListener(updated::add);
		User alice = user("alice", "human");
		User bob = user("bob", "duck");
		
		send(alice, 1, "_os_map", "{room:2,pwd:''}");
		// The update must carry the version the sender last received, here the one from the map
		// reply.
		String version = reply(alice).getString("ver");
		joinGarden(bob);
		// Versions are times in milliseconds
		Thread.sleep(5);
		
		// chg is itself a JSON string inside the request: tix 11 and a change of tile 5 to grass.
		String change = "{chg:\"{tix:11,tiles:{'5':{ix:5,i:'grass'}}}\",ver:'%s'}";
		send(alice, 2, "_os_upd", String.format(change, version));
		JSONObject reply = reply(alice);
		assertEquals("_os_upd", reply.getString("_cmd"));
		assertNotEquals(version, reply.getString("ver"));
		// The sender gets _os_upd with a new version; the other user in the room gets _os_mapRel
		// instead.
		assertEquals("_os_mapRel", reply(bob).getString("_cmd"));
		assertEquals(List.of(zone.getRoom(2)), updated);
		// The update is written back to the map file, and the file no longer mentions rock.
		String saved = Files.readString(FOLDER.resolve("data/demo#garden.map"));
		assertTrue(saved.contains("{\"ix\":5,\"i\":\"grass\"}"));
		assertFalse(saved.contains("rock"));
		
		// The version alice had before is now stale
		send(bob, 2, "_os_upd", String.format(change, version));
		// Alice's update has already replaced the version bob sends, so the map is left alone and
		// he gets _os_updErr.
		assertEquals("_os_updErr", reply(bob).getString("_cmd"));
	}
	
	@Test
	public void pathIsBroadcastAndMovesTheAvatar() throws Exception
	{
		start(new OpenSpaceExtension());
		User alice = user("alice", "human");
		User bob = user("bob", "duck");
		User carol = user("carol", null);
		// Carol joins with no _os_type variable.
		joinGarden(alice, bob, carol);
		
		send(alice, 2, "_os_path", PATH_TO_1_2);
		JSONObject move = reply(alice);
		assertEquals("_os_move", move.getString("_cmd"));
		// The same _os_move goes to every user in the room, and the mover's position variables
		// hold the target (1,2,0) at once.
		assertEquals(List.of(6, 6, 4), move.getJSONArray("pth"));
		assertEquals(move, reply(bob));
		assertEquals(1, position(alice, "px"));
		assertEquals(2, position(alice, "py"));
		assertEquals(0, position(alice, "pz"));
		
		// Humans can't cross the water; ducks can
		send(alice, 2, "_os_path", "{sx:1,sy:2,sz:0,tx:3,ty:0,tz:0,trim:0}");
		// With no path, only the requester hears about it: _os_noPath, and bob receives nothing.
		assertEquals("_os_noPath", reply(alice).getString("_cmd"));
		assertNull(reply(bob));
		send(bob, 2, "_os_path", "{sx:1,sy:2,sz:0,tx:3,ty:0,tz:0,trim:0}");
		assertEquals("_os_move", reply(bob).getString("_cmd"));
		
		// No avatar type
		carol.received.clear();
		// The clear drops the moves broadcast by alice's and bob's paths, so reply() sees only
		// carol's error. A user without an avatar type gets _os_pathErr, not _os_noPath.
		send(carol, 2, "_os_path", PATH_TO_1_2);
		assertEquals("_os_pathErr", reply(carol).getString("_cmd"));
	}
	
	@Test
	public void moveAvatarStartsFromTheStoredPosition() throws Exception
	{
		start(new OpenSpaceExtension());
		User alice = user("alice", "human");
		joinGarden(alice);
		// The stored position (0,1,0) is the start: the move carries sx 0 and sy 1 and leaves px
		// at the target's 1.
		Utility.setUserAvatarPosition(alice, 0, 1, 0, 4, false);
		
		extension.moveAvatar(alice, 2, 1, 2, 0);
		JSONObject move = reply(alice);
		assertEquals("_os_move", move.getString("_cmd"));
		assertEquals(0, move.getInt("sx"));
		assertEquals(1, move.getInt("sy"));
		assertEquals(1, position(alice, "px"));
	}
	
	@Test
	public void stopTellsTheOtherUsers() throws Exception
	{
		start(new OpenSpaceExtension());
		User alice = user("alice", "human");
		User bob = user("bob", "duck");
		joinGarden(alice, bob);
		
		// The stop goes to the other users with the sender's id, dir, and trim renamed trm. The
		// sender gets nothing, yet its position variables still take the target.
		send(alice, 2, "_os_stop", "{tx:1,ty:2,tz:0,dir:4,trim:3}");
		JSONObject stop = reply(bob);
		assertEquals("_os_stop", stop.getString("_cmd"));
		assertEquals(alice.getUserId(), stop.getInt("uid"));
		assertEquals(4, stop.getInt("dir"));
		assertEquals(3, stop.getInt("trm"));
		assertNull(reply(alice));
		assertEquals(2, position(alice, "py"));
	}
	
	@Test
	public void subclassReceivesItsCommandsEventsAndLifecycle() throws Exception
	{
		List<String> calls = new ArrayList<String>();
		// The anonymous subclass overrides each underscore hook; the order in calls shows _init
		// runs at start, each request kind reaches its own _handleRequest, then the event, then
		// _destroy.
		OpenSpaceExtension custom = start(new OpenSpaceExtension()
		{
			public void _init() { calls.add("init"); }
			public void _destroy() { calls.add("destroy"); }
			public void _handleRequest(String cmd, org.json.JSONObject data, User fromUser, int fromRoom) { calls.add("json " + cmd + " " + data.getInt("n")); }
			public void _handleRequest(String cmd, ActionscriptObject data, User fromUser, int fromRoom) { calls.add("as " + cmd); }
			public void _handleRequest(String cmd, String[] params, User fromUser, int fromRoom) { calls.add("xml " + cmd + " " + params[0]); }
			public void _handleInternalEvent(InternalEventObject evt) { calls.add("event"); }
		});
		User alice = user("alice", "human");
		
		// Commands without the _os_ prefix go to the subclass with their data unchanged, e.g. n 7.
		send(alice, 1, "hello", "{n:7}");
		custom.handleRequest("wave", new ActionscriptObject(), alice, 1);
		custom.handleRequest("poke", new String[] { "x" }, alice, 1);
		custom.handleInternalEvent(new InternalEventObject());
		custom.destroy();
		
		assertEquals(List.of("init", "json hello 7", "as wave", "xml poke x", "event", "destroy"), calls);
	}
}
