/*
 * Tests OneThirdStrategy by feeding spun numbers through addNumber and checking evaluate after
 * each call: the order of states in a losing run, the rising stakes from getBetGroups, the return
 * to Wait once a number that was bet on comes up, and undo and redo of entered numbers.
 * ResultSet.optimize, Partitioner.getBetGroups and Result.getAllBetGroups are checked on their own
 * for the stakes they choose, the groups they choose and how groups are laid out. Each strategy
 * test starts from a new OneThirdStrategy built with the shared PARAMS, so no test depends on
 * another.
 */
package com.welretia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * OneThirdStrategy's states and progression, and the bet groups and stakes it proposes.
 */
public class StrategyTest {
    private static final OneThirdStrategy.Params PARAMS = new OneThirdStrategy.Params(13, 13, 1, 6);

    /** Thirteen distinct numbers, then a repeat: the window of 14 holds 13 distinct numbers. */
    private static OneThirdStrategy readyToBet() {
        OneThirdStrategy strategy = new OneThirdStrategy(PARAMS);
        // Each of these thirteen calls must still leave the strategy waiting; the caller's next
        // addNumber is the repeat that the comment above counts as the fourteenth number.
        for (int number = 1; number <= 13; number++) {
            strategy.addNumber(number);
            assertEquals(OneThirdStrategy.State.Wait, strategy.evaluate());
        }
        return strategy;
    }

    @Test
    public void bettingRunsThroughItsThirdsThenResets() {
        OneThirdStrategy strategy = readyToBet();
        OneThirdStrategy.State[] states = new OneThirdStrategy.State[7];
        int[] totals = new int[6];

        for (int i = 0; i < states.length; i++) {
            // Repeating 1 loses every round, so the run can pass through all its states; a number
            // that was bet on would send the strategy back to Wait, as the next test shows.
            strategy.addNumber(1);
            states[i] = strategy.evaluate();
            if (i < totals.length)
                totals[i] = strategy.getBetGroups().getTotalBet();
        }

        assertArrayEquals(new OneThirdStrategy.State[] {
                OneThirdStrategy.State.StartBetting, OneThirdStrategy.State.StartBetting,
                OneThirdStrategy.State.InsistBetting, OneThirdStrategy.State.InsistBetting,
                OneThirdStrategy.State.BettingAndAboutToQuit, OneThirdStrategy.State.BettingAndAboutToQuit,
                OneThirdStrategy.State.Wait }, states);
        // each round's stakes must cover what the run has already staked, so they grow
        for (int i = 1; i < totals.length; i++)
            assertTrue(totals[i] > totals[i - 1]);
    }

    @Test
    public void aWinningNumberEndsTheProgression() {
        OneThirdStrategy strategy = readyToBet();
        strategy.addNumber(1);
        assertEquals(OneThirdStrategy.State.StartBetting, strategy.evaluate());

        strategy.addNumber(20);     // among the numbers bet on: the waiting starts over
        assertEquals(OneThirdStrategy.State.Wait, strategy.evaluate());
        strategy.addNumber(1);
        assertEquals(OneThirdStrategy.State.StartBetting, strategy.evaluate());

        // and the new stake no longer covers the earlier bets
        ResultSet bet = strategy.getBetGroups();
        // Partitioner.getBetGroups with 0 already staked gives the plain stake for these numbers;
        // matching it shows that the losses of the earlier run are not carried into the new one.
        assertEquals(Partitioner.getBetGroups(bet.getNumbers(), 0).getTotalBet(), bet.getTotalBet());
    }

    @Test
    public void undoAndRedo() {
        OneThirdStrategy strategy = new OneThirdStrategy(PARAMS);
        assertFalse(strategy.canUndo());
        strategy.addNumber(7);
        strategy.addNumber(9);

        assertEquals(9, strategy.removeLastNumber());
        assertEquals(7, strategy.removeLastNumber());
        assertFalse(strategy.canUndo());
        assertTrue(strategy.canRedo());
        // canRedo stays true after 7 is restored because 9 is still waiting to be restored.
        assertEquals(7, strategy.restoreLastNumber());
        assertArrayEquals(new int[] {7}, strategy.getNumbers());
        assertTrue(strategy.canRedo());

        strategy.addNumber(11);     // a new number ends what can be redone
        assertFalse(strategy.canRedo());
        assertArrayEquals(new int[] {7, 11}, strategy.getNumbers());

        strategy.removeLastNumber();
        strategy.reset();
        assertFalse(strategy.canRedo());
    }

    @Test
    public void optimizeRaisesStakesAbovePayouts() {
        // the worked example: 40 already staked and one straight number
        ResultSet resultSet = new ResultSet(new int[] {5});
        // Straight indexes put the zero at 1, as the partitioner test shows, so index 6 is the
        // number 5.
        resultSet.add(Result.Type.Straight, 6);
        // At roulette's 35 to 1 straight payout, a stake of 1 wins 35, short of the 41 staked in
        // all, while a stake of 2 wins 70 against 42, so 2 is the least stake that comes out
        // ahead.
        assertTrue(resultSet.optimize(40));
        assertEquals(2, resultSet.getTotalBet());
        assertEquals(2, resultSet.get(Result.Type.Straight)[0].getValue());
    }

    @Test(timeout = 10_000)
    public void groupsThatCannotAllPayMoreThanTheStakeAreRefused() {
        ResultSet redAndBlack = new ResultSet(new int[] {1, 2});
        redAndBlack.add(Result.Type.Black, 1);
        // Red and black are even-money bets: whichever colour wins, the 1 on it returns 2, exactly
        // the 2 staked, so optimize must report failure.
        redAndBlack.add(Result.Type.Red, 1);
        assertFalse(redAndBlack.optimize(0));

        // every number: no grouping can win on all of them
        int[] all = new int[37];
        for (int i = 0; i < all.length; i++)
            all[i] = i;
        assertEquals(0, Partitioner.getBetGroups(all, 0).getTotalBet());
    }

    @Test
    public void partitionerCoversNumbersWithTheWidestGroupsFirst() {
        int[] numbers = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

        ResultSet resultSet = Partitioner.getBetGroups(numbers, 0);

        assertEquals(2, resultSet.size());
        assertEquals(1, resultSet.get(Result.Type.Dozen)[0].getIndex());
        assertEquals(5, resultSet.get(Result.Type.Dozen)[0].getValue());
        assertEquals(1, resultSet.get(Result.Type.Straight)[0].getIndex());  // the zero
        assertEquals(6, resultSet.getTotalBet());

        // 1, 2, 4 and 5 form one corner, which leaves 17 and 20, then 32 and 35; each of these
        // pairs sits one row apart on the table, so each takes one split.
        ResultSet smaller = Partitioner.getBetGroups(new int[] {1, 2, 4, 5, 17, 20, 32, 35}, 0);
        assertEquals(2, smaller.get(Result.Type.Corner)[0].getIndex());
        assertEquals(2, smaller.get(Result.Type.Split).length);
    }

    @Test
    public void betGroupsAreLaidOutAsTheChartDrawsThem() {
        assertArrayEquals(new int[] {0, 2, 3}, Result.getAllBetGroups(Result.Type.Street)[1]);
        assertArrayEquals(new int[] {1, 2, 3}, Result.getAllBetGroups(Result.Type.Street)[2]);
        assertArrayEquals(new int[] {4, 5, 7, 8}, Result.getAllBetGroups(Result.Type.Corner)[3]);
        assertArrayEquals(new int[] {1, 4}, Result.getAllBetGroups(Result.Type.Split)[5]);
        assertArrayEquals(new int[] {2, 3}, Result.getAllBetGroups(Result.Type.Split)[4]);
        // Sixty splits: on the 12 rows of three, 24 side-by-side pairs and 33 pairs one row apart
        // make 57, and the zero adds three more with 1, 2 and 3.
        assertEquals(60, Result.getAllBetGroups(Result.Type.Split).length);
        assertArrayEquals(new int[] {31, 32, 33, 34, 35, 36}, Result.getAllBetGroups(Result.Type.Line)[10]);
        assertEquals(12, Result.getAllBetGroups(Result.Type.Column)[2][3]);
        assertEquals(36, Result.getAllBetGroups(Result.Type.Red)[0][17]);
        assertEquals(2, Result.getAllBetGroups(Result.Type.Black)[0][0]);
    }
}
