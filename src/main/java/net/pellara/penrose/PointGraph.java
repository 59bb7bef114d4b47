/*
 * Stores an undirected set of pairs between intersection points as a Hashtable from a primary
 * point to the HashSet of its partners, with each pair kept under only one of its two points. add
 * picks that key so a pair already stored either way is not duplicated, and the bulk add and
 * remove methods walk another graph's stored pairs in the order it keeps them.
 */
package net.pellara.penrose;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class PointGraph {

    protected Hashtable table;

    public PointGraph() {
	table = new Hashtable();
    }

    public void add(IntersectionPoint primaryPoint, IntersectionPoint secondaryPoint) {
	HashSet primaryCollection = (HashSet)table.get(primaryPoint);
	HashSet secondaryCollection = (HashSet)table.get(secondaryPoint);
	boolean hasPrimary = (primaryCollection != null);
	boolean hasSecondary = (secondaryCollection != null);
	// A new pair goes under primaryPoint unless only secondaryPoint is already a key, in which
	// case it joins that key's set.
	if (!hasSecondary) {
	    if (!hasPrimary) {
		primaryCollection = new HashSet();
		table.put(primaryPoint, primaryCollection);
	    } 
	    primaryCollection.add(secondaryPoint);
	} else {
	    if (!hasPrimary) {
		secondaryCollection.add(primaryPoint);
	    } else {
		// both points are keys, but we only want to add once
		if ((primaryCollection.contains(secondaryPoint)) || 
		    (secondaryCollection.contains(primaryPoint))) 
		    return;
		// When both are keys, the pair is filed under the one that compares lower.
		if (secondaryPoint.compareTo(primaryPoint) < 0) {
		    // add primary to secondary's collection
		    secondaryCollection.add(primaryPoint);
		} else {
		    // add secondary to primary's collection
		    primaryCollection.add(secondaryPoint);
		}
		return;
	    }
	}
    }

    public void addAll(PointGraph graphB) {
	IntersectionPoint primaries[] = graphB.getPrimaries();
	IntersectionPoint secondaries[];
	for (int i = 0; i < primaries.length; i++) {
	    secondaries = graphB.getSecondaries(primaries[i]);
	    for (int j = 0; j < secondaries.length; j++) {
		this.add(primaries[i], secondaries[j]);
	    }
	}
    }

    public IntersectionPoint removePrimary(IntersectionPoint prim) {
	if (table.remove(prim) != null) return prim;
	return null;
    }

    public IntersectionPoint removeSecondary(IntersectionPoint prim, IntersectionPoint second) {
	// Looks only in prim's own set, so a pair filed under second is not found.
	HashSet collection = (HashSet)table.get(prim);
	if (collection == null) return null;
	boolean success = collection.remove(second);
	// A primary left with no partners is dropped, so every key keeps a non-empty set.
	if (collection.size() == 0) {
	    table.remove(prim);
	}
	if (success) return second;
	return null;
    }
	
    public void removeAll(PointGraph graphB) {
	IntersectionPoint primaries[] = graphB.getPrimaries();
	IntersectionPoint secondaries[];
	for (int i = 0; i < primaries.length; i++) {
	    secondaries = graphB.getSecondaries(primaries[i]);
	    for (int j = 0; j < secondaries.length; j++) {
		this.removeSecondary(primaries[i], secondaries[j]);
	    }
	}
    }

    public IntersectionPoint[] getPrimaries() {
	IntersectionPoint[] ret = new IntersectionPoint[table.size()];
	int i = 0;
	// The array has exactly one slot for each key.
	for (Enumeration e = table.keys(); e.hasMoreElements();) {
	    ret[i] = (IntersectionPoint)e.nextElement();
	    i++;
	}
	return ret;
    }

    public IntersectionPoint[] getSecondaries(IntersectionPoint prim) {
	HashSet secondaries = (HashSet)table.get(prim);
	if (secondaries == null) {
	    return new IntersectionPoint[0];
	}
	IntersectionPoint[] ret = new IntersectionPoint[secondaries.size()];

	int i = 0;
	for (Iterator it = secondaries.iterator(); it.hasNext();) {
	    ret[i] = (IntersectionPoint)it.next();
	    i++;
	}
	return ret;
    }

}
