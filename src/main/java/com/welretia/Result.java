/*
 * Pairs a group index with a mutable coin count, and builds the number sets for each bet Type on a
 * layout of 12 rows of three, where row r holds 3r + 1 to 3r + 3 and 0 sits above row 0.
 * getAllBetGroups returns a fixed order for each type. The six even-money types give one set each,
 * columns and dozens give three each, then come six-lines, corners, streets, splits and single
 * numbers. The number of sets per type comes from the loops alone.
 */
package com.welretia;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One bet group of a type: its 1-based index among the type's groups and the coins put on it.
 * The groups of each type are laid out as CoinLocators draws them.
 */
class Result {

    /**
     * Declared in the order CoinLocators indexes its locators.
     */
    enum Type {
        Even, Odd, High, Low, Black, Red, Column, Dozen, Line, Corner, Street, Split, Straight
    }

    /**
     * Must stay sorted ascending, since evenMoneyGroup finds numbers in it by binary search.
     */
    private static final int[] RED_NUMBERS = {
            1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36
    };

    private final int index;
    private int value;

    Result(int index, int value) {
        this.index = index;
        this.value = value;
    }

    int getIndex() {
        return index;
    }

    int getValue() {
        return value;
    }

    void setValue(int value) {
        this.value = value;
    }

    static Type[] getBetTypes() {
        return Type.values();
    }

    static int[][] getAllBetGroups(Type type) {
        ArrayList<int[]> groups = new ArrayList<>();

        switch (type) {
            case Even:
            case Odd:
            case High:
            case Low:
            case Black:
            case Red:
                groups.add(evenMoneyGroup(type));
                break;
            case Column:
                for (int column = 1; column <= 3; column++)
                    groups.add(range(column, 36, 3));
                break;
            case Dozen:
                for (int dozen = 0; dozen < 3; dozen++)
                    groups.add(range(12 * dozen + 1, 12 * dozen + 12, 1));
                break;
            case Line:
                // Eleven six-lines: row 0 covers 1–6 and row 10 covers 31–36.
                for (int row = 0; row < 11; row++)
                    groups.add(range(3 * row + 1, 3 * row + 6, 1));
                break;
            case Corner:
                // The 0–3 group first, then 22 squares; row 0, column 2 gives {2, 3, 5, 6}.
                groups.add(new int[] {0, 1, 2, 3});
                for (int row = 0; row < 11; row++) {
                    for (int column = 1; column <= 2; column++) {
                        int first = 3 * row + column;
                        groups.add(new int[] {first, first + 1, first + 3, first + 4});
                    }
                }
                break;
            case Street:
                // Two three-number groups containing 0, followed by 12 streets.
                groups.add(new int[] {0, 1, 2});
                groups.add(new int[] {0, 2, 3});
                for (int row = 0; row < 12; row++)
                    groups.add(range(3 * row + 1, 3 * row + 3, 1));
                break;
            case Split:
                // Row by row: the three splits on the row's top edge (with 0 for the first row),
                // then the two inside the row.
                for (int row = 0; row < 12; row++) {
                    for (int column = 1; column <= 3; column++)
                        groups.add(new int[] {row == 0 ? 0 : 3 * row + column - 3, 3 * row + column});
                    for (int column = 1; column <= 2; column++)
                        groups.add(new int[] {3 * row + column, 3 * row + column + 1});
                }
                break;
            case Straight:
                for (int number = 0; number <= 36; number++)
                    groups.add(new int[] {number});
                break;
        }
        return groups.toArray(new int[groups.size()][]);
    }

    private static int[] evenMoneyGroup(Type type) {
        // Each even-money set takes exactly 18 of 1–36 (RED_NUMBERS lists 18), so the array is
        // always filled.
        int[] group = new int[18];
        int size = 0;

        for (int number = 1; number <= 36; number++) {
            boolean red = Arrays.binarySearch(RED_NUMBERS, number) >= 0;
            boolean member;

            switch (type) {
                case Even: member = number % 2 == 0; break;
                case Odd: member = number % 2 == 1; break;
                case High: member = number > 18; break;
                case Low: member = number <= 18; break;
                case Black: member = !red; break;
                // Reached for Red, the sixth type that getAllBetGroups sends here.
                default: member = red; break;
            }
            if (member)
                group[size++] = number;
        }
        return group;
    }

    private static int[] range(int first, int last, int step) {
        // Integer division sets the length: range(2, 36, 3) gives 34 / 3 + 1 = 12 numbers, ending
        // at 35.
        int[] group = new int[(last - first) / step + 1];

        for (int i = 0; i < group.length; i++)
            group[i] = first + i * step;
        return group;
    }
}
