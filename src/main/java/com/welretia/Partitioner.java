/*
 * Splits a set of numbers into bet groups. It tries each bet type in order, takes every group
 * whose members are all still present, and drops those members before trying later groups. It
 * retries from later starting types until the result set accepts the split.
 */
package com.welretia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Partitioner {
	
	/**
	 * Starts from the type after startingType in ordinal order; group ids are numbered from 1
	 * within each type.
	 */
	private static ResultSet getBetGroupsStartingFrom(int[] numbers, Result.Type startingType) {

		ResultSet resultSet = new ResultSet(numbers);
		Result.Type[] types = Result.getBetTypes();
		int firstType = startingType.ordinal() + 1;
		int lastType = types[types.length-1].ordinal();
		
		// Happens when startingType is the last type, so no later type exists.
		if (firstType == types.length) {
			// We passed the last type, no point on even trying
			return resultSet;
		}
		
		for (int type = firstType; type <= lastType; type++) {
			
			Result.Type currentResultType = types[type];
			int[][] allBetGroups = Result.getAllBetGroups(currentResultType);
			Set<Integer> bettedSet = new LinkedHashSet<Integer>();
			int groupId = 0;
			
			for (int[] betGroup : allBetGroups) {
				groupId++;	// Group ids start at 1
				if (contains(numbers, betGroup)) {
					// We can bet with this group, so add all members 
					for (int i : betGroup)
						bettedSet.add(i);
					resultSet.add(currentResultType, groupId);
				}
				// The taken members are removed at once, so a later group that overlaps one
				// already chosen no longer fits.
				numbers = arrayDifference(numbers, copySetToArray(bettedSet));
			}
		}
		
		return resultSet;
	}
	
	/**
	 * Uses binary search, so haystack must be sorted ascending. For example, {1,2,3,4} contains
	 * {2,3} but not {2,5}.
	 */
	private static boolean contains(int[] haystack, int[] needle) {
		for (int sign : needle) {
			if (Arrays.binarySearch(haystack, sign) < 0) {
				// Not found
				return false;
			}
		}
		return true;
	}

	private static int[] copySetToArray(Set<Integer> set) {
		int[] result = new int[set.size()];
		int j = 0;
		for (Integer i : set) {
			result[j++] = i;
		}
		// Sorting gives the known side of arrayDifference a fixed ascending order.
		Arrays.sort(result);
		return result;		
	}
	
	/**
	 * Each attempt starts from the type after nextType, beginning after Even. The loop ends only
	 * when optimize accepts the split for cumulativeBet; otherwise it asks the result set for the
	 * next type.
	 */
	public static ResultSet getBetGroups(int[] numbers, int cumulativeBet) {
		ResultSet resultSet;
		Result.Type nextType = Result.Type.Even;
		
		while(true) {
			int[] copy = Arrays.copyOf(numbers, numbers.length);
			resultSet = getBetGroupsStartingFrom(copy, nextType);
			if (resultSet.optimize(cumulativeBet)) {
				return resultSet;
			} else {
				// Obtain next type to try
				nextType = resultSet.nextType();
			}
		} 
	}

	/**
	 * Keeps the order of unknown, so a sorted input stays sorted for the next contains call.
	 */
	private static int[] arrayDifference(int[] unknown, int[] known) {
		List<Integer> unknownList = new ArrayList<Integer>();
		List<Integer> knownList = new ArrayList<Integer>();
		
		for (int i : unknown)
			unknownList.add(i);

		for (int i : known)
			knownList.add(i);

		unknownList.removeAll(knownList);
		
		int[] result = new int[unknownList.size()];
		for (int i=0; i<unknownList.size(); i++)
			result[i] = unknownList.get(i);
		
		return result;		
	}
}
