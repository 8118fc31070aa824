/*
 * Writes an OpenSpace_server.xml wrapping the given elements, runs LoadConfigCommand on a fresh
 * OpenSpaceSharedData and checks the fields it fills. The cases cover defaults for missing
 * settings, how each text value is parsed, and configurations rejected with
 * InitializationFailedException. Logger.enableLogging is static, so the test that turns it off
 * restores it in a finally block; otherwise logging would stay off for later tests.
 */
package com.smartfoxserver.openspace.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.smartfoxserver.openspace.ExtensionHarness;
import com.smartfoxserver.openspace.OpenSpaceSharedData;
import com.smartfoxserver.openspace.data.Avatar;
import com.smartfoxserver.openspace.exceptions.InitializationFailedException;
import com.smartfoxserver.openspace.managers.pathfinder.PathFinderType;
import com.smartfoxserver.openspace.utils.Logger;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class LoadConfigCommandTest extends ExtensionHarness
{
	/**
	 * The smallest accepted configuration: one avatar type with a mainClass.
	 */
	private static final String ONE_TYPE = "<AvatarTypes><AvatarType mainClass='M'>human</AvatarType></AvatarTypes>";
	
	private OpenSpaceSharedData load(String xml) throws Exception
	{
		write("OpenSpace_server.xml", "<OpenSpace>" + xml + "</OpenSpace>");
		OpenSpaceSharedData data = new OpenSpaceSharedData();
		// execute fills data in place or throws.
		new LoadConfigCommand(null, data).execute();
		return data;
	}
	
	@Test
	public void missingSettingsTakeTheirDefaults() throws Exception
	{
		OpenSpaceSharedData data = load(ONE_TYPE);
		
		assertEquals(PathFinderType.SYNCHRONIZED, data.pathFinderType);
		assertEquals(0, data.maxPfTimeBeforeWarning);
		assertEquals(0, data.maxPfTimeBeforeQuit);
		assertFalse(data.logPathData);
		assertTrue(data.use8Directions);
		assertNull(data.terrains);
		Avatar human = data.avatarTypes.get("human");
		assertEquals(0, human.stature);
		assertNull(human.clientGhostClass);
		assertNull(human.terrains);
		assertTrue(Logger.enableLogging);
	}
	
	@Test
	public void valuesAreReadByTheirRules() throws Exception
	{
		try
		{
			// Traced expectations: EnableLog 0 turns logging off. "Concurrent" with a capital
			// letter keeps SYNCHRONIZED. " 500", with its leading space, gives 0, while -5 is
			// kept. For terrains, grass takes 100 from 'abc' and its second entry of 30 is
			// ignored. ' water ' is trimmed, and its 0 becomes 100. '*' is dropped. For avatar
			// types, ghost has no mainClass and is dropped, and the second human is ignored.
			// Statures -2 and 'x' become 0. 'grass, *, lava' keeps grass and *. Fish's only
			// terrain, lava, leaves its terrains null.
			OpenSpaceSharedData data = load("<EnableLog>0</EnableLog><PathfinderType>Concurrent</PathfinderType>"
				+ "<PfMaxTimeBeforeWarning> 500</PfMaxTimeBeforeWarning><PfMaxTimeBeforeQuit>-5</PfMaxTimeBeforeQuit><DumpPathNodes>1</DumpPathNodes>"
				+ "<Terrains><Terrain speed='abc'>grass</Terrain><Terrain speed='0'> water </Terrain><Terrain speed='30'>grass</Terrain>"
				+ "<Terrain speed='20'>*</Terrain><Terrain speed='70'>sand</Terrain></Terrains>"
				+ "<AvatarTypes use8Directions='0'><AvatarType stature='3'>ghost</AvatarType>"
				+ "<AvatarType mainClass='A' ghostClass='G' stature='-2' terrains='grass, *, lava'>human</AvatarType>"
				+ "<AvatarType mainClass='B'>human</AvatarType><AvatarType mainClass='C' stature='x' terrains='lava'>fish</AvatarType></AvatarTypes>");
			
			assertFalse(Logger.enableLogging);
			assertEquals(PathFinderType.SYNCHRONIZED, data.pathFinderType);
			assertEquals(0, data.maxPfTimeBeforeWarning);
			assertEquals(-5, data.maxPfTimeBeforeQuit);
			assertTrue(data.logPathData);
			assertEquals(Map.of("grass", 100, "water", 100, "sand", 70), data.terrains);
			assertFalse(data.use8Directions);
			assertEquals(Set.of("human", "fish"), data.avatarTypes.keySet());
			Avatar human = data.avatarTypes.get("human");
			assertEquals("A", human.clientMainClass);
			assertEquals("G", human.clientGhostClass);
			assertEquals(0, human.stature);
			assertEquals(Set.of("grass", "*"), human.terrains);
			assertEquals(0, data.avatarTypes.get("fish").stature);
			assertNull(data.avatarTypes.get("fish").terrains);
		}
		finally
		{
			Logger.enableLogging = true;
		}
	}
	
	@Test
	public void configurationWithoutUsableAvatarTypesOrXmlIsRejected()
	{
		// No AvatarTypes element, an empty one, a type without mainClass, and malformed XML are
		// each rejected.
		assertThrows(InitializationFailedException.class, () -> load("<Terrains><Terrain>grass</Terrain></Terrains>"));
		assertThrows(InitializationFailedException.class, () -> load("<AvatarTypes></AvatarTypes>"));
		assertThrows(InitializationFailedException.class, () -> load("<AvatarTypes><AvatarType stature='1'>human</AvatarType></AvatarTypes>"));
		assertThrows(InitializationFailedException.class, () -> load(ONE_TYPE + "<Broken"));
	}
}
