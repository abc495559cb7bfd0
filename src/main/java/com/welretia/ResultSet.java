/*
 * Collects the result values chosen for each roulette bet type and works out how many coins to
 * stake on each type. add fills set with one Result per value; optimize then builds a Group per
 * type present, raises their coin counts until each type's payout exceeds the whole stake, and
 * writes the counts back into every Result. multipliers gives each type's payout factor, Group
 * supplies its starting coins, and totalBet and groups keep the outcome of the last successful
 * optimize.
 */
package com.welretia;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultSet {
    
    /**
     * Working state for one bet type during optimize: coinCount is the coins per result,
     * minimalBet the step it is raised by, and groupSize how many results share that count.
     */
    class Group {
        private Result.Type type;
        private int coinCount;
        private int minimalBet;
        private int multiplier;
        private int groupSize;
        private HashMap<Result.Type, Integer> minimalBetMap;
        
        Group(Result.Type type) {
            // Only valid for a type already in set, as groupSize is read from its list.
            ArrayList<Result> list = ResultSet.this.set.get(type);
            
            minimalBetMap = new HashMap<Result.Type, Integer>();
            minimalBetMap.put(Result.Type.Even, 10);
            minimalBetMap.put(Result.Type.High, 10);
            minimalBetMap.put(Result.Type.Low, 10);
            minimalBetMap.put(Result.Type.Odd, 10);
            minimalBetMap.put(Result.Type.Black, 10);
            minimalBetMap.put(Result.Type.Red, 10);
            
            minimalBetMap.put(Result.Type.Dozen, 5);
            minimalBetMap.put(Result.Type.Column, 5);
            
            minimalBetMap.put(Result.Type.Line, 1);
            minimalBetMap.put(Result.Type.Corner, 1);
            minimalBetMap.put(Result.Type.Street, 1);
            minimalBetMap.put(Result.Type.Split, 1);
            minimalBetMap.put(Result.Type.Straight, 1);
            
            // Starting coins are 10 for the six 2x types, 5 for dozens and columns and 1 for the
            // rest; each raise then adds minimalBet, which is always 1.
            coinCount = minimalBetMap.get(type);
            multiplier = ResultSet.this.multipliers.get(type);
            
            this.type = type;
            this.groupSize = list.size();
            this.minimalBet = 1;
        }
        
        int getMinimalBet() {
            return this.minimalBet;
        }
        
        Result.Type getType() {
            return this.type;
        }
        
        int getValue() {
            return coinCount;
        }
        
        /**
         * Payout if any one result of the group wins, since each result carries coinCount coins.
         */
        int getProfit() {
            return this.coinCount * this.multiplier;
        }
        
        void increaseBet(int bet) {
            this.coinCount += bet;
        }
        
        int getGroupSize() {
            return groupSize;
        }
        
        void updateAllGroupElements() {
            for (Result result: ResultSet.this.set.get(type)) {
                result.setValue(coinCount);
            }
        }
    }

    private final HashMap<Result.Type, Integer> multipliers = new HashMap<Result.Type, Integer>();
    private HashMap<Result.Type, ArrayList<Result> > set;
    
    private int[] numbers;
    private int   totalBet;
    private Group[] groups;
    /**
     * Tracks the lowest-ordinal type added so far, starting from Straight.
     */
    private Result.Type nextType;
    
    public ResultSet(int[] numbers) {
        this.numbers = numbers;
        this.nextType = Result.Type.Straight;
        
        set = new HashMap<Result.Type, ArrayList<Result> >();
        
        multipliers.put(Result.Type.Even, 2);
        multipliers.put(Result.Type.High, 2);
        multipliers.put(Result.Type.Low, 2);
        multipliers.put(Result.Type.Odd, 2);
        multipliers.put(Result.Type.Black, 2);
        multipliers.put(Result.Type.Red, 2);
        
        multipliers.put(Result.Type.Dozen, 3);
        multipliers.put(Result.Type.Column, 3);
        
        multipliers.put(Result.Type.Line, 6);
        multipliers.put(Result.Type.Corner, 9);
        multipliers.put(Result.Type.Street, 12);
        multipliers.put(Result.Type.Split, 18);
        multipliers.put(Result.Type.Straight, 36);
    }
    
    public int[] getNumbers() {
        return numbers;
    }

    /**
     * Call only for a type that containsType reports, since set has no entry otherwise.
     */
    public Result[] get(Result.Type type) {
        ArrayList<Result> result = set.get(type);
        return result.toArray(new Result[result.size()]);
    }
    
    public boolean containsType(Result.Type type) {
        return this.set.containsKey(type);
    }
    
    void add(Result.Type type, int value) {
        if (type.ordinal() < nextType.ordinal()) {
            nextType = type;
        }
        
        if (!set.containsKey(type)) {
            set.put(type, new ArrayList<Result>());
        }
        
        // Each value becomes its own Result in its type's list; repeated values are kept.
        set.get(type).add(new Result(value, 1));
    }
    
    public int getSize() {
        return set.size();
    }
    
    private int getPreviousValue(Result.Type type) {
        if (groups == null) return 0;
        
        for (Group group: groups) {
            if (group.getType() == type)
                return group.getValue();
        }
        
        return 0;
    }
    
    int size() {
        return set.size();
    }
    
    /**
     * Worked example with bet 15 and a single Red result: coins start at 10, the stake at 25 and
     * the payout at 20; each raise adds one coin to both, until 16 coins give a stake of 31 and a
     * payout of 32, so totalBet is 16.
     */
    boolean optimize(int bet) {
        // raise each group's bet until its payout exceeds the total stake; false when they cannot all
        
        if (set.size() == 0) return true;
        
        int profit = bet;
        totalBet = 0;
        int size = 0;
        // Each group takes size / multiplier of the stake, counted in 36ths; once the shares reach
        // the whole stake, no raise can make every payout exceed it.
        int shares = 0;
        Group[] sortedGroup = new Group[set.size()];
        
        for (Result.Type type: Result.getBetTypes()) {
            if (set.containsKey(type)) {
                Group group = new Group(type);
            
                // profit is the running total stake, not winnings: the incoming bet plus every
                // group's coins times its size.
                profit += group.getGroupSize() * group.getValue();
                // A Split group of two results takes 2 * 36 / 18 = 4 of the 36 shares.
                shares += group.getGroupSize() * 36 / group.multiplier;
                sortedGroup[size++] = group;
            }
        }
        
        if (shares >= 36) return false;
        
        boolean allExactlyEqual = false;
        
        // Raising one group lifts the total stake, which can pull an earlier group's payout back
        // under it, so passes repeat until one makes no raise.
        while (!allExactlyEqual) {
            allExactlyEqual = true;
            
            for (Group group: sortedGroup) {
                if (group.getProfit() <= profit) {
                    while (group.getProfit() <= profit) {
                        group.increaseBet(group.getMinimalBet());
                        profit += group.getGroupSize() * group.getMinimalBet();
                    }
                    
                    allExactlyEqual = false;
                }
            }
        }
        
        // totalBet counts only the coins placed by this call, not the incoming bet.
        totalBet = profit - bet;
        this.groups = sortedGroup;
        
        for (Group group: groups) {
            group.updateAllGroupElements();
        }
        
        return true;
    }
    
    public int getTotalBet() {
        return totalBet;
    }
    
    Result.Type nextType() {
        return this.nextType;
    }
    
}
