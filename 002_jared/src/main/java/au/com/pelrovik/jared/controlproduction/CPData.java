/*
 * Keeps per-player counts of blocks broken, blocks placed and items crafted, and checks them
 * against limits read from the plugin configuration. A player's group is the first key under
 * "groups" whose permission node the player holds, and limits sit at groups.<group>.<action>.<item
 * id>. The can* methods compare a limit with the stored count, and the increment* methods add to
 * that count once an action is allowed. clearData empties all three maps at once, which starts a
 * fresh period.
 */
package au.com.pelrovik.jared.controlproduction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

public class CPData {
	
	/**
	 * Counts for the current period, keyed by player name and then item type id. They live only in
	 * memory.
	 */
	public static Map<String,Map<Integer,Integer>> destroyed = new HashMap<String,Map<Integer,Integer>>();
	public static Map<String,Map<Integer,Integer>> placed = new HashMap<String,Map<Integer,Integer>>();
	public static Map<String,Map<Integer,Integer>> crafted = new HashMap<String,Map<Integer,Integer>>();
		
	public static void clearData() {
		destroyed.clear();
		placed.clear();
		crafted.clear();
	}
			
	public static String getGroup(Player player) {
		// Only the top-level keys of the section are read. The first key, in the section's order,
		// whose node controlproduction.group.<key> the player has is returned, and null means the
		// player has no group.
		Set<String> groups = CPMain.Config.getConfigurationSection("groups").getKeys(false);
		Iterator<String> iterator = groups.iterator();
		while (iterator.hasNext()) {
			String g = iterator.next();
			if (g.startsWith("break") || g.startsWith("place") || g.startsWith("craft")) iterator.remove();
			if (player.hasPermission("controlproduction.group."+g)) {
				return g;				
			}
		}
		return null;
	}
	
	public static boolean isInGroup(Player player) {
		if (getGroup(player) != null) {
			return true;
		}
		return false;
	}
	
	public static int getLimit(String group,String action,int itemId) {
		int limit = CPMain.Config.getInt("groups."+group+"."+action+"."+itemId);
		// A missing entry reads as 0, so a limit of 0 or less is signalled with this exception,
		// and the can* methods take that as no limit and allow the action.
		if ((limit - 1) < 0) throw new NullPointerException();
		return limit;
	}
	
	public static boolean canPlace(Player player,int itemId) {
    	try {
    		// The action is allowed while the limit exceeds the count so far: with a limit of 5,
    		// counts 0 to 4 pass and a count of 5 is refused.
    		if (CPData.getLimit(CPData.getGroup(player),"place",itemId) - CPData.getPlaced(player, itemId) > 0) {
    			return true;
    		}
    		else return false;
    	} catch (NullPointerException e) {
    		return true;
    	} 
	}
	
	public static boolean canBreak(Player player,int itemId) {
    	try {
    		if (CPData.getLimit(CPData.getGroup(player),"break",itemId) - CPData.getDestroyed(player, itemId) > 0) {
    			return true;
    		}
    		else return false;
    	} catch (NullPointerException e) {
    		return true;
    	} 
	}
	
	public static boolean canCraft(Player player,int itemId,int amount) {
    	try {
    		if (CPData.getLimit(CPData.getGroup(player),"craft",itemId) - CPData.getCrafted(player, itemId) > 0) {
    			return true;
    		}
    		else return false;
    	} catch (NullPointerException e) {
    		return true;
    	} 
	}
	
	public static int getPlaced(Player player,int id) {
		try {
			// A player with no map, or with no entry for this id, makes the unboxing throw, so the
			// count reads as 0.
			return placed.get(player.getName()).get(id);
		} catch (NullPointerException e) {
			return 0;
		} 
	}
	
	public static int getDestroyed(Player player,int id) {
		try {
			return destroyed.get(player.getName()).get(id);
		} catch (NullPointerException e) {
			return 0;
		} 
	}
	
	public static int getCrafted(Player player,int id) {
		try {
			return crafted.get(player.getName()).get(id);
		} catch (NullPointerException e) {
			return 0;
		} 
	}
	
	/**
	 * An absent or empty map is replaced by a new one before the entry is written back under the
	 * player name.
	 */
	public static void incrementPlaced(Player player,int id) {
		Map<Integer,Integer> toAdd;
		try {
			toAdd = placed.get(player.getName());
			if (toAdd.size() == 0) throw new NullPointerException(); 
		} catch (NullPointerException e) {
			toAdd = new HashMap<Integer,Integer>();
		}
		// The new value is the current count plus one, so the first place of an id stores 1.
		toAdd.put(id, CPData.getPlaced(player, id)+1);
		placed.put(player.getName(), toAdd);
	}
	
	public static void incrementDestroyed(Player player,int id) {
		Map<Integer,Integer> toAdd;
		try {
			toAdd = destroyed.get(player.getName());
			if (toAdd.size() == 0) throw new NullPointerException(); 
		} catch (NullPointerException e) {
			toAdd = new HashMap<Integer,Integer>();
		}
		toAdd.put(id,CPData.getDestroyed(player, id)+1);
		destroyed.put(player.getName(), toAdd);
	}
	
	public static void incrementCrafted(Player player,int id,int amount) {
		Map<Integer,Integer> toAdd;
		try {
			toAdd = crafted.get(player.getName());
			if (toAdd.size() == 0) throw new NullPointerException(); 
		} catch (NullPointerException e) {
			toAdd = new HashMap<Integer,Integer>();
		}
		// The whole amount is added: 3 already crafted plus a stack of 4 stores 7.
		toAdd.put(id,CPData.getCrafted(player, id)+amount);
		crafted.put(player.getName(), toAdd);
	}
}
