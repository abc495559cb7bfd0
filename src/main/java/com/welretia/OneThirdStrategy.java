package com.welretia;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Random;

/**
 * Records spun numbers and decides when to bet on the numbers missing from the latest window of
 * spins. Betting lasts at most maxBettingTime evaluations, split into thirds for the reported
 * state.
 */
public class OneThirdStrategy {
	
	public static enum State {Wait, 
							  StartBetting, 
							  InsistBetting, 
							  BettingAndAboutToQuit};
	
	/**
	 * Numbers are 0..36. getWinnerSet uses them as indexes into a 37-slot array.
	 */
	private static final int ROULETTE_SIZE = 37;
	/**
	 * Only the most recent 1024 numbers are kept. Older ones are shifted out.
	 */
	private static final int MAXIMUM_ARRAY_SIZE = 1024;
	
	private int bettingTime;
	private int	waitingTime;
	private int[] array;
	private int	counter;
	private State state;
	private int[] winnerSet;
	private int	cumulativeBet;
	private int	maxSubsetSize;
	private ResultSet resultSet;
	/**
	 * Numbers taken back by undo, the latest first; redo puts them back in that order.
	 */
	private final ArrayDeque<Integer> undone = new ArrayDeque<Integer>();
	
	private Params params;
	
	public static class Params {
		int distinctCount;
		int	setSize;
		int maxWaitingTime;
		int maxBettingTime;
		
		public Params(int distinctCount, int setSize, int maxWaitingTime, int maxBettingTime) {
			super();
			this.distinctCount = distinctCount;
			this.setSize = setSize;
			this.maxWaitingTime = maxWaitingTime;
			this.maxBettingTime = maxBettingTime;
		}
	}
	
	public OneThirdStrategy(Params params) {
		super();
		this.params = params;
		this.reset();
	}
	
	public void reset() {
		counter = 0;
		array = new int[MAXIMUM_ARRAY_SIZE];
		cumulativeBet = 0;
		maxSubsetSize = ROULETTE_SIZE;
		winnerSet = new int[0];
		waitingTime = 0;
		bettingTime = 0;
		state = State.Wait;
		undone.clear();
	}
	
	public void addNumber(int number) {
		// A new number ends what can be redone.
		undone.clear();
		record(number);
	}
	
	private void record(int number) {
		
		// A hit on the current bet set clears the progression before the number is recorded.
		if (checkIfWins(number)) {
			cumulativeBet = 0;
			winnerSet = new int[0];
			waitingTime = 0;
			bettingTime = 0;
		}
		
		if (counter < array.length) {
			array[counter++] = number;
		} else {
			
			// Shift left
			System.arraycopy(array, 1, array, 0, array.length-1);
			
			// Insert new number
			array[array.length-1] = number;
		}
	}
	
	private boolean checkIfWins(int number) {
		// binarySearch needs winnerSet sorted. getWinnerSet builds it in ascending order.
		return Arrays.binarySearch(winnerSet, number) >= 0;
	}
	
	private int[] getSubset(int size) {
		int last = counter >= array.length ? array.length : counter;
		int first = last - size;
		
		// With fewer spins than the window size the subset is empty, which counts as 0 distinct.
		if (first < 0)
			return new int[] {};
		
		return Arrays.copyOfRange(array, first, last);
	}
	
	private int countDistinctInSubset(int[] subsetArray) {
		// Sorts the array in place. getSubset returns a copy, so the history keeps its order. prev
		// = -1 works because numbers are non-negative.
		Arrays.sort(subsetArray);
		int count = 0;
		int prev = -1;
		for (int i : subsetArray) {
			if (i != prev) {
				count++;
				prev = i;
			}
		}
		return count;
	}
	
	private int[] getWinnerSet(int[] subsetArray, int distinctCount) {
		int[] frequencyArray = new int[ROULETTE_SIZE];
		// Size is the count of numbers absent from the window. For example, 37 - 24 distinct = 13.
		int[] winnerSet = new int[ROULETTE_SIZE - distinctCount];
		
		// Count the frequency of every element
		for (int i : subsetArray)
			frequencyArray[i]++;
		
		// Now get the winner set
		int j = 0;
		for (int i=0; i<ROULETTE_SIZE; i++) {
			if (frequencyArray[i] == 0) {
				winnerSet[j] = i;
				j++;
			}
		}
		
		return winnerSet;
	}
	
	public State evaluate() {
		
		state = State.Wait;
		
		// Tries windows from maxSubsetSize (37 after reset) down to setSize. The first window with
		// exactly distinctCount distinct numbers decides the result.
		for (int i=maxSubsetSize; i>=params.setSize; i--) {
			
			int[] subset = getSubset(i);
			int distinctCount = countDistinctInSubset(subset);
			
			if (distinctCount != params.distinctCount) {
				continue;
			}
			
			// When we reach here, we've got the right sub set
			if (waitingTime++ < params.maxWaitingTime) {
				return state;
			}
			
			// If the program gets here, we've waited enough and now it's
			// time to make a bet
			
			if (bettingTime++ < params.maxBettingTime) {
				
				// Example: maxBettingTime 9 gives third = 3. Bets 1-3 are StartBetting, 4-6
				// InsistBetting and 7-9 BettingAndAboutToQuit.
				float third = params.maxBettingTime / 3f;
				
				if (bettingTime > 2*third)
					state = State.BettingAndAboutToQuit;
				else if (bettingTime > third)
					state = State.InsistBetting;
				else
					state = State.StartBetting;

				winnerSet = getWinnerSet(subset, distinctCount);
				// Passes the stake already placed in this progression, which then grows by this
				// round's total.
				resultSet = Partitioner.getBetGroups(winnerSet, cumulativeBet);
				cumulativeBet += resultSet.getTotalBet();
				
				return state;
				
			} else {
				// Unlucky
				this.reset();
				return state;
			}
		}
		
		return state;
	}
	
	public ResultSet getBetGroups() {
		return resultSet;
	}
	
	/**
	 * Random level per state: Wait 1-4, StartBetting 4-8, InsistBetting 9-13,
	 * BettingAndAboutToQuit 14-15.
	 */
	public int getStatus() {
		Random r = new Random();
		switch (state) {
		case Wait:
			return r.nextInt(4)+1;
		case StartBetting:
			return r.nextInt(5)+4;
		case InsistBetting:
			return r.nextInt(5)+9;
		case BettingAndAboutToQuit:
			return r.nextInt(2)+14;
		default:
			return 1;
		}
	}
	
	public int[] getNumbers() {
		// Copy of the recorded numbers, oldest first.
		return Arrays.copyOfRange(array, 0, counter);
	}

	public boolean canRedo() {
		return !undone.isEmpty();
	}

	public boolean canUndo() {
		return counter > 0;
	}

	public int removeLastNumber() {
		int number = array[--counter];
		int[] kept = getNumbers();
		Integer[] redo = undone.toArray(new Integer[0]);
		// The kept numbers are entered again from a fresh start, each evaluated as it was but the
		// newest, which the caller evaluates; so the undone number leaves no trace in the bet.
		reset();
		for (int i = 0; i < kept.length; i++) {
			if (i > 0)
				evaluate();
			record(kept[i]);
		}
		undone.addAll(Arrays.asList(redo));
		undone.push(number);
		return number;
	}

	public int restoreLastNumber() {
		int number = undone.pop();
		record(number);
		return number;
	}
}
