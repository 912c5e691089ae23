/*
 * Builds, once per process, two ordered lookup tables from a text asset: group names mapped to
 * codes below 100, and for each group a map of item names to codes of 100 or more. getInstance
 * creates the single table, and its constructor parses the asset line by line. A line whose code
 * is below 100 opens a new group, and the lines after it fill that group until the next group
 * line. The query methods then walk these maps in file order to find codes by name, names by code,
 * and the names of groups or of one group's items.
 */
package com.norridor.android.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FaceCodeTable
{
    /**
     * Shared table, built on the first getInstance call.
     */
    private static FaceCodeTable instance = null;

    /**
     * Group name to group code, kept in the order groups appear in the asset so getGroupNames and
     * the scans below follow file order.
     */
    private LinkedHashMap<String, Integer> groupCodes = new LinkedHashMap<String, Integer>(15);
    /**
     * Group name to that group's item map; a group gets its entry only when the next group line or
     * the end of the file closes it.
     */
    private LinkedHashMap<String, Map<String, Integer>> itemCodes = new LinkedHashMap<String, Map<String, Integer>>(15);


    /**
     * Description: 获取单例
     *
     * @param context context
     * @return FaceCodeTable
     */
    public static synchronized FaceCodeTable getInstance(Context context)
    {
        // The method is synchronized, so concurrent first calls still build one table; a context
        // passed on later calls is not used.
        if(instance == null)
        {
            instance = new FaceCodeTable(context);
        }
        return instance;
    }


    /**
     * Description: 返回map的所有key，map为null时返回null
     *
     * @param map Map<String,
     *            Integer>
     * @return String[]
     */
    private String[] keysOf(Map<String, Integer> map)
    {
        // A null map yields null, not an empty array, so callers must check before iterating.
        String[] keys = null;

        if(map != null)
        {
            // Keys are copied in the map's iteration order, which for these LinkedHashMaps is
            // insertion order.
            Set<String> set = map.keySet();
            keys = new String[set.size()];
            Iterator<String> it = set.iterator();
            int i = 0;
            while(it.hasNext())
            {
                String key = it.next();
                keys[i++] = key;
            }

        }

        return keys;
    }


    /**
     * Description: constructor
     *
     * @param context c
     */
    private FaceCodeTable(Context context)
    {
        loadTable(context);
    }


    /**
     * Description: 从assets读取编码表，编码小于100的行开始新的分组
     *
     * @param context c
     */
    private void loadTable(Context context)
    {

        // items and key hold the group currently being filled; both stay null until the first
        // group line.
        Map<String, Integer> items = null;
        String key = null;
        try
        {
            InputStreamReader isr = new InputStreamReader(context.getResources().getAssets().open(""));
            BufferedReader reader = new BufferedReader(isr);
            String line;

            while((line = reader.readLine()) != null)
            {
                if(line != null && line.length() > 0)
                {
                    String[] array = line.split("");

                    // Lines with fewer than two fields are skipped; field 0 is parsed as the code
                    // and field 1 is the name, and a non-numeric code throws into the catch below.
                    if(array.length >= 2)
                    {
                        int code = Integer.valueOf(array[0]);

                        // Example: a line with code 3 stores the previous group's items under its
                        // name and starts an empty item map for the new group; a later line with
                        // code 301 goes into that map.
                        if(code < 100)
                        {
                            if(items != null && key != null)
                            {//save block
                                itemCodes.put(key, items);
                            }

                            items = new LinkedHashMap<String, Integer>(10);
                            key = array[1];
                            groupCodes.put(array[1], code);
                        }
                        else
                        {
                            items.put(array[1], code);
                        }
                    }
                }
            }
            // The last group has no following group line to close it, so it is stored here after
            // the loop.
            if(items != null && key != null)
            {//save last block
                itemCodes.put(key, items);
            }
        }
        catch(Exception e)
        {
            // Any read or parse failure stops loading; entries already put into the maps stay
            // there.
            instance = null;
        }

    }


    /**
     * Description: 查询分组编码，未找到返回-1
     *
     * @param name group name
     * @return int
     */
    public int lookupGroupCode(String name)
    {
        // containsKey is checked first because unboxing the null that get returns for a missing
        // name would throw.
        return groupCodes.containsKey(name) ? groupCodes.get(name) : -1;
    }


    /**
     * Description: 按编码查找分组名或条目名，未找到返回空串
     *
     * @param code int
     * @return String
     */
    public String findNameByCode(int code)
    {
        // Groups are tried in file order; each group's own code is compared before its items, and
        // the first match ends the search.
        String groupName = "";
        String itemName = null;
        String[] groupNames = keysOf(groupCodes);

        for(String name : groupNames)
        {
            if(code == groupCodes.get(name))
            {
                groupName = name;
                break;
            }

            // A group with no stored item map gives null names and is passed over.
            Map<String, Integer> itemCodes = this.itemCodes.get(name);
            String[] itemNames = keysOf(itemCodes);

            if(itemNames != null &&
                    itemNames.length > 0)
            {
                for(String itemName2 : itemNames)
                {
                    if(code == itemCodes.get(itemName2))
                    {
                        itemName = itemName2;
                        break;
                    }
                }

                if(itemName != null)
                {
                    break;
                }
            }
        }

        // An item match wins; otherwise groupName is the matched group or the empty string when
        // nothing matched.
        return itemName != null ? itemName : groupName;
    }


    /**
     * Description: 所有分组名
     *
     * @return String[]
     */
    public String[] getGroupNames()
    {
        return keysOf(groupCodes);
    }


    /**
     * Description: 分组下的条目名，分组不存在返回null
     *
     * @param groupName String
     * @return String[]
     */
    public String[] getItemNames(String groupName)
    {
        // An unknown group gives null rather than an empty array.
        return itemCodes.containsKey(groupName) ? keysOf(itemCodes.get(groupName)) : null;
    }


    /**
     * Description: 查询条目编码，未找到返回0
     *
     * @param name String
     * @return int
     */
    public int getItemCode(String name)
    {
        // The loader only puts codes of 100 or more into item maps, so the 0 returned for an
        // unknown name never equals a found code.
        int code = 0;
        String[] groupNames = keysOf(groupCodes);
        Map<String, Integer> itemCodes;

        // Every group's items are searched in file order, and the first group holding the name
        // supplies the code.
        for(String groupName : groupNames)
        {
            itemCodes = this.itemCodes.get(groupName);
            if(itemCodes != null &&
                    itemCodes.containsKey(name))
            {
                code = itemCodes.get(name);
                break;
            }
        }

        return code;
    }
}
