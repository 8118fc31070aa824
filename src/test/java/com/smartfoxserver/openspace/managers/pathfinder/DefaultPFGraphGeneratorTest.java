/*
 * Parses small maps through DefaultMapDataParser and builds graphs with DefaultPFGraphGenerator
 * for three avatar types. The human has stature 2 and terrains grass and *, the duck stature 1 and
 * no terrain list, and the fish stature 0 and water only. In the library, r is the only tile not
 * walkable, e has no terrain, and roof, slope and plat carry be, te and sd values. Cells are
 * filled by ix, x = ix % w, then y by rows, then levels.
 */
package com.smartfoxserver.openspace.managers.pathfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.smartfoxserver.openspace.OpenSpaceSharedData;
import com.smartfoxserver.openspace.collections.Array3;
import com.smartfoxserver.openspace.data.AssetsLibrary;
import com.smartfoxserver.openspace.data.Avatar;
import com.smartfoxserver.openspace.data.DefaultMapDataParser;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Movement rules of the graph built from a parsed map: each case lays out a few tiles and reads the
 * edges of one node.
 */
public class DefaultPFGraphGeneratorTest
{
	private static final AssetsLibrary LIBRARY = new AssetsLibrary("lib", JSONObject.fromObject("{skins:[],supertiles:[],backgrounds:[],swf:{},tiles:["
		+ "{i:'g',w:true,t:'grass'},{i:'wa',w:true,t:'water'},{i:'r',w:false,t:'grass'},{i:'e',w:true},{i:'roof',w:true,be:2,te:3},"
		+ "{i:'slope',w:true,t:'grass',te:1,sd:4},{i:'plat',w:true,t:'grass',te:1}]}"));
	
	private final OpenSpaceSharedData data = new OpenSpaceSharedData();
	
	public DefaultPFGraphGeneratorTest()
	{
		data.avatarTypes = new HashMap<String, Avatar>();
		avatar("human", 2, Set.of("grass", "*"));
		avatar("duck", 1, null);
		avatar("fish", 0, Set.of("water"));
	}
	
	private void avatar(String type, int stature, Set<String> terrains)
	{
		Avatar avatar = new Avatar(type);
		avatar.stature = stature;
		avatar.terrains = terrains;
		data.avatarTypes.put(type, avatar);
	}
	
	/**
	 * Tile ids by ix; null leaves the cell empty.
	 */
	private Array3<IPathNode> graph(int w, int h, String avatarType, String... tileIds)
	{
		StringBuilder tiles = new StringBuilder();
		
		for (int ix = 0; ix < tileIds.length; ix++)
		{
			if (tileIds[ix] != null)
				tiles.append(tiles.length() > 0 ? "," : "").append("{ix:" + ix + ",i:'" + tileIds[ix] + "'}");
		}
		
		DefaultMapDataParser parser = new DefaultMapDataParser(JSONObject.fromObject("{w:" + w + ",h:" + h + ",tiles:[" + tiles + "]}"), LIBRARY);
		// The generator reads data when it is built, so settings such as use8Directions must be
		// set before graph() is called.
		return new DefaultPFGraphGenerator(parser.getMapByLevel(), parser.getMapByElevation(), data).generateNodes(avatarType);
	}
	
	private static List<String> neighbors(Array3<IPathNode> graph, int x, int y, int z)
	{
		// Positions print as "(x,y,z)" and are sorted, so the order of edges doesn't matter.
		return graph.get(x, y, z).getNeighbors().stream().map(Object::toString).sorted().collect(Collectors.toList());
	}
	
	@Test
	public void onlyWalkableTilesOnTheAvatarsTerrainsAreReached()
	{
		String[] row = { "e", "g", "wa", "r" };
		
		// From the grass tile at x 1, a human reaches only e; a duck also reaches water; a fish
		// reaches only water; ghost, not a registered type, reaches nothing. No type reaches r.
		assertEquals(List.of("(0,0,0)"), neighbors(graph(4, 1, "human", row), 1, 0, 0));
		assertEquals(List.of("(0,0,0)", "(2,0,0)"), neighbors(graph(4, 1, "duck", row), 1, 0, 0));
		assertEquals(List.of("(1,0,0)"), neighbors(graph(4, 1, "duck", row), 2, 0, 0));
		assertEquals(List.of("(2,0,0)"), neighbors(graph(4, 1, "fish", row), 1, 0, 0));
		assertEquals(List.of(), neighbors(graph(4, 1, "ghost", row), 1, 0, 0));
	}
	
	@Test
	public void aTileUnderAnotherFitsOnlyAvatarsShorterThanTheGap()
	{
		// On a 2x1 map, ix 3 puts roof at (1,0,1), over the grass at (1,0,0); ix 2 leaves (0,0,1)
		// empty.
		String[] tiles = { "g", "g", null, "roof" };
		
		assertEquals(List.of("(1,0,0)"), neighbors(graph(2, 1, "duck", tiles), 0, 0, 0));
		assertEquals(List.of(), neighbors(graph(2, 1, "human", tiles), 0, 0, 0));
	}
	
	@Test
	public void slopesAreClimbedAlongTheirDirectionOnly()
	{
		// Row y=0: ground, a slope rising southwards, a platform one step up; row y=1: ground
		Array3<IPathNode> graph = graph(3, 2, "human", "g", "slope", "plat", null, "g", "g");
		
		// The slope at (1,0) links west to the ground and east to the platform, but not south to
		// (1,1). The platform does not link down to (2,1) either.
		assertEquals(List.of("(1,0,0)"), neighbors(graph, 0, 0, 0));
		assertEquals(List.of("(0,0,0)", "(2,0,0)"), neighbors(graph, 1, 0, 0));
		assertEquals(List.of("(1,0,0)"), neighbors(graph, 2, 0, 0));
		assertEquals(List.of("(2,1,0)"), neighbors(graph, 1, 1, 0));
		assertEquals(List.of("(1,1,0)"), neighbors(graph, 2, 1, 0));
	}
	
	@Test
	public void diagonalsNeedEightDirectionsAndBothCornersFree()
	{
		data.use8Directions = true;
		// With eight directions on, the diagonal (1,1) is reached only while both corners are
		// walkable; r at (1,0) removes it.
		assertEquals(List.of("(0,1,0)", "(1,0,0)", "(1,1,0)"), neighbors(graph(2, 2, "human", "g", "g", "g", "g"), 0, 0, 0));
		assertEquals(List.of("(0,1,0)"), neighbors(graph(2, 2, "human", "g", "r", "g", "g"), 0, 0, 0));
		
		data.use8Directions = false;
		assertEquals(List.of("(0,1,0)", "(1,0,0)"), neighbors(graph(2, 2, "human", "g", "g", "g", "g"), 0, 0, 0));
	}
}
