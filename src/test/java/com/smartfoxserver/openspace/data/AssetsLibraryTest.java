/*
 * Builds one library of three skins, two tiles, a supertile, two backgrounds and a swf table
 * mapping files to class names, then collects assets for a map and for an inventory. Map tiles b,
 * a, b give tiles [b, a], and skins s2, s1 (from b) then s3 (from a). Their classes B, A and C lie
 * in x.swf and y.swf, so skinSwf is [x.swf, y.swf]. Background f uses F in y.swf, and k uses K in
 * z.swf, so bgSwf is [y.swf, z.swf].
 */
package com.smartfoxserver.openspace.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Assets are collected once each, in the order they are first met.
 */
public class AssetsLibraryTest
{
	private static final AssetsLibrary LIBRARY = new AssetsLibrary("lib", JSONObject.fromObject("{"
		+ "skins:[{i:'s1',cn:'A'},{i:'s2',cn:'B'},{i:'s3',cn:'C'}],"
		+ "tiles:[{i:'a',skins:[{i:'s1'},{i:'s3'}]},{i:'b',skins:[{i:'s2'},{i:'s1'}]}],"
		+ "supertiles:[{i:'p',tiles:[{i:'b'},{i:'a'}]}],"
		+ "backgrounds:[{i:'f',parts:[{cn:'F'}]},{i:'k',parts:[{cn:'K'},{cn:'F'}]}],"
		+ "swf:{'x.swf':['A','B'],'y.swf':['C','F'],'z.swf':['K']}}"));
	
	/**
	 * Lists the "i" of each asset under key, in the order they were collected.
	 */
	private static List<String> ids(JSONObject assets, String key)
	{
		return ((List<?>) assets.getJSONArray(key)).stream().map(asset -> ((JSONObject) asset).getString("i")).collect(Collectors.toList());
	}
	
	@Test
	public void mapAssetsAreCollectedOnceInFirstMetOrder() throws Exception
	{
		JSONObject assets = LIBRARY.getMapAssets(JSONObject.fromObject("{tiles:[{i:'b'},{i:'a'},{i:'b'}],fgi:'f',bgi:'k'}"));
		
		assertEquals(List.of("b", "a"), ids(assets, "tiles"));
		assertEquals(List.of("s2", "s1", "s3"), ids(assets, "skins"));
		assertEquals(List.of("f", "k"), ids(assets, "backgrounds"));
		assertEquals(List.of("x.swf", "y.swf"), assets.getJSONArray("skinSwf"));
		assertEquals(List.of("y.swf", "z.swf"), assets.getJSONArray("bgSwf"));
	}
	
	@Test
	public void inventoryAssetsAreCollectedOnceInFirstMetOrder() throws Exception
	{
		// An item of type st names a supertile, whose tiles b and a are collected too; type t
		// holds a semicolon-separated list, and the trailing separator adds nothing.
		JSONObject assets = LIBRARY.getInventoryAssets(JSONArray.fromObject("[{i:'1',t:'st',a:'p'},{i:'2',t:'t',a:'a;b;'},{i:'3',t:'st',a:'p'}]"));
		
		assertEquals(List.of("p"), ids(assets, "supertiles"));
		assertEquals(List.of("b", "a"), ids(assets, "tiles"));
		assertEquals(List.of("s2", "s1", "s3"), ids(assets, "skins"));
		assertEquals(List.of("x.swf", "y.swf"), assets.getJSONArray("skinSwf"));
	}
}
