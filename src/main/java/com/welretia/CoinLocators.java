/*
 * Turns a bet type and a bet number into the point where a chip is drawn on a grid three cells
 * wide, writing the result into a PointF the caller supplies. updateRect stores the grid origin
 * and cell size, and each locator reads those fields when it is called, so a locator fetched
 * earlier still follows later updateRect calls. getLocator selects a locator by its position in
 * mLocators. The corner and split locators look coordinates up in cell-unit tables, and the rest
 * compute them from the bet number.
 */
package com.welretia;

import android.graphics.PointF;

final class CoinLocators {
    /**
     * Corner points in cell units, read at index bet minus one, so bet must be 1 to 23; bet 2
     * reads {1, 1}, giving left + w, top + h.
     */
    private static final float[][] mCornerPoints = {
            {0, 0}, {1, 1}, {2, 1}, {1, 2}, {2, 2}, {1, 3}, {2, 3}, {1, 4}, {2, 4},
            {1, 5}, {2, 5}, {1, 6}, {2, 6}, {1, 7}, {2, 7}, {1, 8}, {2, 8}, {1, 9},
            {2, 9}, {1, 10}, {2, 10}, {1, 11}, {2, 11}
    };
    /**
     * Split points in cell units, read at index bet minus one (bet 1 to 60), each lying halfway
     * along a cell edge.
     */
    private static final float[][] mSplitPoints = {
            {0.5f, 0}, {1.5f, 0}, {2.5f, 0}, {1, 0.5f}, {2, 0.5f}, {0.5f, 1}, {1.5f, 1}, {2.5f, 1},
            {1, 1.5f}, {2, 1.5f}, {0.5f, 2}, {1.5f, 2}, {2.5f, 2}, {1, 2.5f}, {2, 2.5f}, {0.5f, 3},
            {1.5f, 3}, {2.5f, 3}, {1, 3.5f}, {2, 3.5f}, {0.5f, 4}, {1.5f, 4}, {2.5f, 4}, {1, 4.5f},
            {2, 4.5f}, {0.5f, 5}, {1.5f, 5}, {2.5f, 5}, {1, 5.5f}, {2, 5.5f}, {0.5f, 6}, {1.5f, 6},
            {2.5f, 6}, {1, 6.5f}, {2, 6.5f}, {0.5f, 7}, {1.5f, 7}, {2.5f, 7}, {1, 7.5f}, {2, 7.5f},
            {0.5f, 8}, {1.5f, 8}, {2.5f, 8}, {1, 8.5f}, {2, 8.5f}, {0.5f, 9}, {1.5f, 9}, {2.5f, 9},
            {1, 9.5f}, {2, 9.5f}, {0.5f, 10}, {1.5f, 10}, {2.5f, 10}, {1, 10.5f}, {2, 10.5f},
            {0.5f, 11}, {1.5f, 11}, {2.5f, 11}, {1, 11.5f}, {2, 11.5f}
    };
    private final CoinLocator mStraightLocator = new CoinLocator() {

        @Override
        public void getPosition(int bet, PointF point) {
            if (bet > 1) {
                bet -= 2;
                int line = bet / 3;
                int column = bet % 3;
                point.x = getOffsetLeft() + (column + 0.5f) * getCellWidth();
                point.y = getOffsetTop() + (line + 0.5f) * getCellHeight();
            } else {
                point.x = getOffsetLeft() + 1.5f * getCellWidth();
                point.y = getOffsetTop() - 0.5f * getCellHeight();
            }
        }
    };
    private final CoinLocator mStreetLocator = new CoinLocator() {

        @Override
        public void getPosition(int bet, PointF point) {
            // Bets above 2 sit on the left edge at a row's centre, so bet 3 gives top + 0.5h;
            // smaller bets sit on the top edge at column line bet.
            if (bet > 2) {
                point.x = getOffsetLeft();
                point.y = getOffsetTop() + (bet - 2.5f) * getCellHeight();
            } else {
                point.x = getOffsetLeft() + getCellWidth() * bet;
                point.y = getOffsetTop();
            }
        }
    };
    private final CoinLocator mSixLineLocator = new CoinLocator() {

        @Override
        public void getPosition(int bet, PointF point) {
            point.x = getOffsetLeft();
            point.y = getOffsetTop() + bet * getCellHeight();
        }
    };
    private final CoinLocator mCornerLocator = new CoinLocator() {

        @Override
        public void getPosition(int bet, PointF point) {
            point.x = mCornerPoints[bet - 1][0] * getCellWidth() + getOffsetLeft();
            point.y = mCornerPoints[bet - 1][1] * getCellHeight() + getOffsetTop();
        }
    };
    private final CoinLocator mSplitLocator = new CoinLocator() {

        @Override
        public void getPosition(int bet, PointF point) {
            point.x = mSplitPoints[bet - 1][0] * getCellWidth() + getOffsetLeft();
            point.y = mSplitPoints[bet - 1][1] * getCellHeight() + getOffsetTop();
        }
    };
    private final CoinLocator mColumnLocator = new CoinLocator() {

        @Override
        public void getPosition(int bet, PointF point) {
            point.x = getOffsetLeft() + (bet - 0.5f) * getCellWidth();
            // Bet 1 centres in column 0, and y puts the chip half a cell below the twelfth row.
            point.y = getOffsetTop() + 12.5f * getCellHeight();
        }
    };
    private final CoinLocator mDozenLocator = new CoinLocator() {

        @Override
        public void getPosition(int bet, PointF point) {
            point.x = getOffsetLeft() - getCellWidth() * 0.25f;
            // Bets 1, 2 and 3 centre on four-row blocks, at 2h, 6h and 10h.
            point.y = getOffsetTop() + (2 + 4 * (bet - 1)) * getCellHeight();
        }
    };
    /**
     * Each outside locator shifts bet into a shared column of two-row slots: low +0, even +1, red
     * +2, black +3, odd +4, high +5.
     */
    private final CoinLocator mEvenLocator = new FirstColumnLocator() {

        @Override
        public void getPosition(int bet, PointF point) {
            super.getPosition(bet + 1, point);
        }
    };
    private final CoinLocator mOddLocator = new FirstColumnLocator() {

        @Override
        public void getPosition(int bet, PointF point) {
            super.getPosition(bet + 4, point);
        }
    };
    private final CoinLocator mHighLocator = new FirstColumnLocator() {

        @Override
        public void getPosition(int bet, PointF point) {
            super.getPosition(bet + 5, point);
        }
    };
    private final CoinLocator mLowLocator = new FirstColumnLocator();
    private final CoinLocator mBlackLocator = new FirstColumnLocator() {

        @Override
        public void getPosition(int bet, PointF point) {
            super.getPosition(bet + 3, point);
        }
    };
    private final CoinLocator mRedLocator = new FirstColumnLocator() {

        @Override
        public void getPosition(int bet, PointF point) {
            super.getPosition(bet + 2, point);
        }
    };
    /**
     * A locator's array position is the index getLocator takes, so reordering this array changes
     * which locator each caller index reaches.
     */
    private final CoinLocator[] mLocators = {
            mEvenLocator, mOddLocator, mHighLocator, mLowLocator,
            mBlackLocator, mRedLocator, mColumnLocator, mDozenLocator,
            mSixLineLocator, mCornerLocator, mStreetLocator,
            mSplitLocator, mStraightLocator
    };
    private float mOffsetLeft, mOffsetTop;
    private float mCellWidth, mCellHeight;

    /**
     * Until this runs, all four values are 0 and every locator returns (0, 0).
     */
    void updateRect(float offsetLeft, float offsetTop, float cellWidth, float cellHeight) {
        mOffsetLeft = offsetLeft;
        mOffsetTop = offsetTop;
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
    }

    private float getOffsetLeft() {
        return mOffsetLeft;
    }

    private float getOffsetTop() {
        return mOffsetTop;
    }

    private float getCellWidth() {
        return mCellWidth;
    }

    private float getCellHeight() {
        return mCellHeight;
    }

    CoinLocator getLocator(int index) {
        return mLocators[index];
    }

    interface CoinLocator {
        void getPosition(int bet, PointF point);
    }

    private class FirstColumnLocator implements CoinLocator {

        @Override
        public void getPosition(int bet, PointF point) {
            // This is a quarter cell further left than the dozen chips. y is the middle of two-row
            // slot bet, so bet 1 gives top + h, and odd's bet 1, shifted to 5, gives top + 9h.
            point.x = getOffsetLeft() - getCellWidth() * 0.75f;
            point.y = getOffsetTop() + (1 + 2 * (bet - 1)) * getCellHeight();
        }
    }
}
