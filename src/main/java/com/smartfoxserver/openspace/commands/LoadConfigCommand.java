/*
 * Reads the server-side XML configuration file named by OpenSpace.CONFIG_FILE and copies its
 * settings into the shared data object given to the command. execute opens and parses the file
 * with NanoXML, and parseConfiguration then sets logging, pathfinder type, pathfinder time limits
 * and path dumping. After those it calls parseTerrainData and then parseAvatarTypesData. That
 * order matters, because each avatar's terrain list is checked against the data.terrains map
 * filled by the first of the two. A missing file, an XML parse error, or an avatar types section
 * that is absent or yields no valid types each end in InitializationFailedException.
 */
package com.smartfoxserver.openspace.commands;

import com.smartfoxserver.openspace.OpenSpaceExtension;
import com.smartfoxserver.openspace.OpenSpaceSharedData;
import com.smartfoxserver.openspace.constants.OpenSpace;
import com.smartfoxserver.openspace.data.Avatar;
import com.smartfoxserver.openspace.exceptions.InitializationFailedException;
import com.smartfoxserver.openspace.managers.pathfinder.PathFinderType;
import com.smartfoxserver.openspace.utils.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLException;
import net.n3.nanoxml.XMLParserFactory;

/**
 * Load OpenSpace server-side configuration data from XML file
 *
 */
public class LoadConfigCommand extends BaseCommand
{
    /**
     * Element and attribute names looked up in the configuration document; elements are found as
     * direct children of the root with getFirstChildNamed, so only the first element of each
     * single-valued setting is read.
     */
    private final static String NODE_ENABLELOG = "EnableLog";
    private final static String NODE_PATHFINDERTYPE = "PathfinderType";
    private final static String NODE_PFMAXWARNINGMS = "PfMaxTimeBeforeWarning";
    private final static String NODE_PFMAXQUITMS = "PfMaxTimeBeforeQuit";
    private final static String NODE_DUMPPATHNODES = "DumpPathNodes";
    private final static String NODE_TERRAINS = "Terrains";
    private final static String NODE_TERRAIN = "Terrain";
    private final static String ATTRIBUTE_SPEED = "speed";
    private final static String NODE_AVATARTYPES = "AvatarTypes";
    private final static String NODE_AVATARTYPE = "AvatarType";
    private final static String ATTRIBUTE_MAINCLASS = "mainClass";
    private final static String ATTRIBUTE_GHOSTCLASS = "ghostClass";
    private final static String ATTRIBUTE_STATURE = "stature";
    private final static String ATTRIBUTE_TERRAINS = "terrains";
    private final static String ATTRIBUTE_USE8DIRS = "use8Directions";

    public LoadConfigCommand(OpenSpaceExtension main, OpenSpaceSharedData data)
    {
        super(main, data);
    }

    @Override
    public void execute() throws Exception
    {
        // The stream is closed by try-with-resources whether parsing succeeds or throws; only
        // FileNotFoundException and XMLException are turned into InitializationFailedException
        // here, while any other exception from parsing or parseConfiguration propagates unchanged.
        try (FileInputStream configFile = new FileInputStream(OpenSpace.CONFIG_FILE))
        {
            IXMLParser xmlParser = XMLParserFactory.createDefaultXMLParser();
            IXMLReader xmlReader = new StdXMLReader(configFile);
            xmlReader.setSystemID(OpenSpace.CONFIG_FILE);
            xmlParser.setReader(xmlReader);
            // This is logged once the reader is set up but before parse runs, so it still appears
            // when the parse below fails.
            Logger.logInfo("'" + OpenSpace.CONFIG_FILE + "' server-side configuration file loaded");
            
            IXMLElement xmlDoc = (IXMLElement) xmlParser.parse();
            parseConfiguration(xmlDoc);
        }
        catch (FileNotFoundException e)
        {
            throw new InitializationFailedException("'" + OpenSpace.CONFIG_FILE + "' server-side configuration file not found");
        }
        catch (XMLException e)
        {
            throw new InitializationFailedException("Unable to parse '" + OpenSpace.CONFIG_FILE + "' server-side configuration file. " + e.getMessage());
        }
    }

    private void parseConfiguration(IXMLElement xmlDoc) throws InitializationFailedException
    {
        
        // Logging is only switched off when the content is exactly "0"; any other value, or a
        // missing element, leaves Logger.enableLogging as it already was rather than setting it to
        // true.
        IXMLElement enableLog = xmlDoc.getFirstChildNamed(NODE_ENABLELOG);
        if (enableLog !=null && enableLog.getContent().equals("0"))
            Logger.enableLogging = false;
        
        // Synchronized is the default; only the exact content "concurrent" selects the concurrent
        // pathfinder, so "Concurrent" or " concurrent" keeps synchronized.
        data.pathFinderType = PathFinderType.SYNCHRONIZED;
        IXMLElement pfType = xmlDoc.getFirstChildNamed(NODE_PATHFINDERTYPE);
        if (pfType != null)
        {
            if (pfType.getContent().equals("concurrent"))
                data.pathFinderType = PathFinderType.CONCURRENT;
        }
        
        // Starts at 0 and keeps it when the element is missing or its content is not a plain
        // integer; content is not trimmed, so "250" gives 250 but " 250 " or "250ms" throws
        // NumberFormatException, which is swallowed, leaving 0.
        data.maxPfTimeBeforeWarning = 0;
        IXMLElement pfMaxWarningMs = xmlDoc.getFirstChildNamed(NODE_PFMAXWARNINGMS);
        if (pfMaxWarningMs != null)
        {
            try
            {
                data.maxPfTimeBeforeWarning = Integer.parseInt(pfMaxWarningMs.getContent());
            }
            catch (NumberFormatException e)
            {
            }
        }
        
        // Same rules as the warning limit: 0 unless the element holds a plain integer, with parse
        // failures silently leaving 0.
        data.maxPfTimeBeforeQuit = 0;
        IXMLElement pfMaxQuitMs = xmlDoc.getFirstChildNamed(NODE_PFMAXQUITMS);
        if (pfMaxQuitMs != null)
        {
            try
            {
                data.maxPfTimeBeforeQuit = Integer.parseInt(pfMaxQuitMs.getContent());
            }
            catch (NumberFormatException e)
            {
            }
        }
        
        // Path dumping is enabled only by the exact content "1"; anything else, including "true",
        // leaves it off.
        data.logPathData = false;
        IXMLElement dumpPath = xmlDoc.getFirstChildNamed(NODE_DUMPPATHNODES);
        if (dumpPath != null && dumpPath.getContent().equals("1"))
            data.logPathData = true;
        
        // Terrains must be parsed first, because avatar terrain lists keep only names already
        // present in data.terrains.
        parseTerrainData(xmlDoc);
        parseAvatarTypesData(xmlDoc);
    }

    /**
     * Fills data.terrains with terrain name to speed for each Terrain child of the Terrains
     * element, skipping children with other names. Names are trimmed; a missing, non-integer, zero
     * or negative speed falls back to OpenSpace.DEFAULT_TERRAIN_SPEED. Empty names and the
     * empty-terrain wildcard are never stored, and the map is created only when the first valid
     * terrain is found, so it is left as it was when none qualify.
     */
    private void parseTerrainData(IXMLElement xmlDoc)
    {
        IXMLElement terrainsNode = xmlDoc.getFirstChildNamed(NODE_TERRAINS);
        if (terrainsNode != null)
        {
            Enumeration terrains = terrainsNode.enumerateChildren();
            if (terrains.hasMoreElements())
            {
                while (terrains.hasMoreElements())
                {
                    IXMLElement terrain = (IXMLElement) terrains.nextElement();
                    if (terrain.getName().equals(NODE_TERRAIN))
                    {
                        String terrainName = terrain.getContent().trim();
                        int terrainSpeed;
                        try
                        {
                            // getAttribute with an int default returns the default when the
                            // attribute is absent and throws NumberFormatException for a
                            // non-integer value, which the catch maps to the default.
                            terrainSpeed = terrain.getAttribute(ATTRIBUTE_SPEED,OpenSpace.DEFAULT_TERRAIN_SPEED);
                        }
                        catch (NumberFormatException e)
                        {
                            terrainSpeed = OpenSpace.DEFAULT_TERRAIN_SPEED;
                        }
                        // Only positive speeds are kept, e.g. speed="0" or speed="-3" both become
                        // DEFAULT_TERRAIN_SPEED.
                        if (terrainSpeed <= 0)
                            terrainSpeed = OpenSpace.DEFAULT_TERRAIN_SPEED;
                        if (terrainName != null
                                && !terrainName.equals("")
                                && !terrainName.equals(OpenSpace.EMPTY_TERRAIN_WILDCARD))
                        {
                            if (data.terrains == null)
                                data.terrains = new HashMap<String, Integer>();
                            // For duplicate names the first entry wins: with water at speed 2
                            // followed by water at speed 5, water stays at 2.
                            if (!data.terrains.containsKey(terrainName))
                                data.terrains.put(terrainName, terrainSpeed);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds data.avatarTypes from the AvatarType children of AvatarTypes and sets
     * data.use8Directions from that element's attribute. A valid type needs a non-empty name not
     * already in the map and a non-empty mainClass; ghostClass, stature and terrains are optional.
     * Throws InitializationFailedException when the section is missing, has no children, or leaves
     * data.avatarTypes null after the loop.
     */
    private void parseAvatarTypesData(IXMLElement xmlDoc) throws InitializationFailedException
    {
        IXMLElement avatarsNode = xmlDoc.getFirstChildNamed(NODE_AVATARTYPES);
        if (avatarsNode != null)
        {
            // Defaults to "1", so eight-direction movement is on unless the attribute is exactly
            // "0".
            String use8Directions = avatarsNode.getAttribute(ATTRIBUTE_USE8DIRS,"1");
            if (use8Directions.equals("0"))
                data.use8Directions = false;
            else
                data.use8Directions = true;
            
            Enumeration avatarTypes = avatarsNode.enumerateChildren();
            if (avatarTypes.hasMoreElements())
            {
                while (avatarTypes.hasMoreElements())
                {
                    // Reset for every child so that only a fully built avatar reaches the store
                    // step below; rejected or non-AvatarType children leave it null.
                    Avatar avatar = null;
                    IXMLElement avatarType = (IXMLElement) avatarTypes.nextElement();
                    if (avatarType.getName().equals(NODE_AVATARTYPE))
                    {
                        String avatarTypeName = avatarType.getContent();
                        // The name is taken as-is, without trimming (unlike terrain names), and a
                        // name already stored is skipped, so the first declaration of a type wins.
                        if (avatarTypeName != null
                                && !avatarTypeName.equals("")
                                && ((data.avatarTypes == null)
                                || (data.avatarTypes != null && !data.avatarTypes.containsKey(avatarTypeName))))
                        {
                            String clientMainClass = avatarType.getAttribute(ATTRIBUTE_MAINCLASS,null);
                            // mainClass is the one mandatory attribute; without it the entry is
                            // dropped with a warning and avatar stays null.
                            if (clientMainClass != null && !clientMainClass.equals(""))
                            {
                                avatar = new Avatar(avatarTypeName);
                                avatar.clientMainClass = clientMainClass;

                                String clientGhostClass = avatarType.getAttribute(ATTRIBUTE_GHOSTCLASS,null);
                                if (clientGhostClass != null && !clientGhostClass.equals(""))
                                    avatar.clientGhostClass = clientGhostClass;

                                try
                                {
                                    // Stature falls back to DEFAULT_STATURE when missing,
                                    // non-integer or negative; zero is accepted as given.
                                    avatar.stature = avatarType.getAttribute(ATTRIBUTE_STATURE,OpenSpace.DEFAULT_STATURE);
                                    if (avatar.stature < 0)
                                        avatar.stature = OpenSpace.DEFAULT_STATURE;
                                }
                                catch (NumberFormatException e)
                                {
                                    avatar.stature = OpenSpace.DEFAULT_STATURE;
                                }

                                String avatarTerrains = avatarType.getAttribute(ATTRIBUTE_TERRAINS,null);
                                if (avatarTerrains != null && !avatarTerrains.equals(""))
                                {
                                    HashSet<String> validTerrains = new HashSet<String>();
                                    // The list is split with String.split, so TERRAINS_SEPARATOR
                                    // is treated as a regular expression; each piece is trimmed,
                                    // empty pieces are skipped, the wildcard is always kept, and
                                    // other names are kept only if declared under Terrains, e.g.
                                    // "grass, lava" with only grass declared yields {grass}.
                                    List<String> terrainslist = Arrays.asList(avatarTerrains.split(OpenSpace.TERRAINS_SEPARATOR));
                                    Iterator<String> iterator = terrainslist.iterator();
                                    while (iterator.hasNext())
                                    {
                                        String t = iterator.next().trim();
                                        if (!t.equals(""))
                                        {
                                            if (t.equals(OpenSpace.EMPTY_TERRAIN_WILDCARD))
                                                validTerrains.add(t);
                                            else if (data.terrains != null && data.terrains.containsKey(t))
                                                validTerrains.add(t);
                                        }
                                    }
                                    // avatar.terrains is only assigned when at least one listed
                                    // name survived; otherwise it keeps whatever the Avatar
                                    // constructor set.
                                    if (validTerrains.size() > 0)
                                        avatar.terrains = validTerrains;
                                }
                            }
                            else
                            {
                                Logger.logWarning("'clientClass' attribute not set for '" + avatarTypeName + "' avatar type; avatar type is invalid and will be discarded");
                            }
                        }
                    }
                    if (avatar != null)
                    {
                        if (data.avatarTypes == null)
                            data.avatarTypes = new HashMap<String, Avatar>();
                        // The map is created lazily on the first valid avatar, which lets the null
                        // check after the loop detect that no child qualified.
                        data.avatarTypes.put(avatar.type, avatar);
                    }
                }
                // Children existed but none produced an avatar, e.g. every AvatarType lacked
                // mainClass or the children had other element names.
                if (data.avatarTypes == null)
                {
                    throw new InitializationFailedException("Avatar types list has no valid elements in '" + OpenSpace.CONFIG_FILE + "' configuration file");
                }
            }
            else
            {
                // AvatarTypes is present but has no child elements at all.
                throw new InitializationFailedException("Avatar types list has no elements in '" + OpenSpace.CONFIG_FILE + "' configuration file");
            }
        }
        else
        {
            // The AvatarTypes section is mandatory, unlike every other setting read above.
            throw new InitializationFailedException("Avatar types list not found in '" + OpenSpace.CONFIG_FILE + "' configuration file");
        }
    }
}
