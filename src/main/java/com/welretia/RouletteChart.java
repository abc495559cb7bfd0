package com.welretia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draw the chart of roulette numbers and let the user select a number - then highlight
 * the selected number
 */
class RouletteChart extends View
{
   /** the color of each number from 1 to 36 */
   private static final int[] COLOR_RESOURCES =
   {
      R.color.roulette_red, R.color.roulette_black,
      R.color.roulette_red, R.color.roulette_black,
      R.color.roulette_red, R.color.roulette_black,
      R.color.roulette_red,R.color.roulette_black,
      R.color.roulette_red, R.color.roulette_black,
      R.color.roulette_black, R.color.roulette_red,
      R.color.roulette_black, R.color.roulette_red,
      R.color.roulette_black, R.color.roulette_red,
      R.color.roulette_black, R.color.roulette_red,
      R.color.roulette_red, R.color.roulette_black,
      R.color.roulette_red, R.color.roulette_black,
      R.color.roulette_red,R.color.roulette_black,
      R.color.roulette_red, R.color.roulette_black,
      R.color.roulette_red, R.color.roulette_black,
      R.color.roulette_black, R.color.roulette_red,
      R.color.roulette_black, R.color.roulette_red,
      R.color.roulette_black, R.color.roulette_red,
      R.color.roulette_black, R.color.roulette_red
   };

   /**
    * Held per instance and false at construction, so every new chart refills the shared static
    * COLORS table in initialize.
    */
   private boolean  colorsUpdated = false;

   /**
    * One coin bitmap per value modulo 5, built in onSizeChanged; drawCoinAt picks bitmaps[value %
    * 5], so they must exist before coins are drawn.
    */
   private Bitmap[] bitmaps = new Bitmap[5];

   /**
    * The 36 numbers fill rows × cols (12 × 3 after initialize); the layout adds one column for the
    * left panel and two rows, zero above and 2:1 below.
    */
   private int cols;
   private int rows = 12;

   /** Text associated with the left panel */
   private static final int[] LABELS =
   {
      R.string.first_dozen,   R.string.roulette_low,  R.string.even,
      R.string.second_dozen,  R.string.empty_string,  R.string.empty_string,
      R.string.third_dozen,   R.string.odd,           R.string.roulette_high
   };

   private Paint paint;
   private Path path;
   private RectF rect;

   private OnSelectedListener onSelectedListener;

   private int selectedNumber;

   private ResultSet bets;

   /**
    * Maps a number to a color resource id, not a resolved color; drawCell resolves it. A stored 0
    * counts as no highlight.
    */
   private final SparseIntArray activeNumbers = new SparseIntArray();
   /**
    * Scratch point reused for every coin; drawCoinAt overwrites its fields.
    */
   private PointF               point         = new PointF();

   /**
    * Shared by all charts; its rectangle is reset from this view's geometry before each coin type
    * is drawn.
    */
   private static CoinLocators COIN_LOCATORS = new CoinLocators();

   /** Event handler called when the user selects a number */
   interface OnSelectedListener
   {
      /**
       * Called when the user selects a number in the grid
       * @param number Selected number
       */
      void selected( int        number );
   }

   /**
    * Constructor
    * @param context Used to access resources
    */
   public RouletteChart( Context context )
   {
      super( context );
      initialize( context );
   }

   public RouletteChart( Context context, AttributeSet attrs )
   {
      super( context, attrs );
      initialize( context );
   }

   /**
    * Create the bets associated with the view - this is a set of data
    * that is painted through the results of a spin
    * @param bets Data to bind
    */
   void setBets( @NonNull ResultSet bets )
   {
      this.highlightNumbers( bets.getNumbers());
      this.bets = bets;
   }

   /**
    * Allow a process to remove the currently selected number without raising any
    * events and without having to touch the UI.  THis would be used to externally
    * unselect the data.
    */
   void clearSelectedNumber()
   {
      // -1 means nothing selected; 0 is a real selection, the zero cell.
      this.selectedNumber = -1;
      this.invalidate();
   }

   /** Get the currently selected number */
   int selectedNumber()
   {
      return this.selectedNumber;
   }

   /**
    * Highlight the numbers associated with the bets
    * @param numbers Numbers to highlight
    */
   private void highlightNumbers( int[] numbers )
   {
      this.activeNumbers.clear();

      for (int number : numbers)
      {
         this.activeNumbers.put( number, R.color.translucent_black );
      }

      this.invalidate();
   }

   /**
    * Clear all highlight colors
    */
   void clearHighlightedNumbers()
   {
      this.activeNumbers.clear();
      this.invalidate();
   }

   /**
    * Clear the displayed coins
    */
   void clearCoins()
   {
      this.bets = null;
      this.invalidate();
   }

   /**
    * Return true if the argument number is winning
    * @param number Number to test
    */
   public boolean isWinningNumber( int number )
   {
      // True only for numbers passed in the last setBets and not cleared since.
      return this.activeNumbers.indexOfKey( number ) >= 0;
   }

   /** Clear the display */
   public void reset()
   {
      this.activeNumbers.clear();
      this.bets = null;
      this.clearSelection();
   }

   /** Non-constructor constructor */
   private void initialize( Context context )
   {
      this.rows  = 12;
      this.paint = new Paint();

      this.cols = 3;
      this.path = new Path();
      this.rect = new RectF();

      Typeface typeface = Typeface.createFromAsset( context.getAssets(), "font/Oswald-Bold.ttf" );

      paint.setTypeface( typeface );
      this.selectedNumber = -1;

      if (! this.colorsUpdated)
      {
         // Index i holds the color of number i + 1 for 1..36; the last slot, index 36, holds the
         // zero color. Resolving here lets the static getColor work without a Context.
         COLORS = new int[ 37 ];
         this.colorsUpdated = true;

         // Stops one short so the 36 entries of COLOR_RESOURCES map onto indices 0..35.
         for (int i = 0; i < COLORS.length - 1; i++)
         {
            COLORS[ i ] = ContextCompat.getColor( context, COLOR_RESOURCES[ i ] );
         }

         COLORS[ COLORS.length - 1 ] = ContextCompat.getColor( context, R.color.zero_background );
      }
   }

   /**
    * Null until the first chart is constructed; getColor must not be called before then.
    */
   private static int[] COLORS = null;

   /*
    * Return the supplementary color - the one that governs the background color - for a specified
    * number
    * @param number Number to draw in the chart
    */
   static int getColor( int number )
   {
      // Zero sits in the last slot: getColor(0) reads COLORS[36], getColor(36) reads COLORS[35].
      // Only 0..36 are valid.
      if (number == 0)
      {
         return COLORS[COLORS.length - 1];
      }

      return COLORS[ number - 1];
   }

   /**
    * Returns the stored resource id, or null when the number is not highlighted or is stored as 0.
    */
   private Integer getCellColor( int number )
   {
      if (this.activeNumbers.indexOfKey( number) != -1)
      {
         if (this.activeNumbers.get( number ) != 0)
         {
            return this.activeNumbers.get( number );
         }
      }

      return null;
   }

   /** Set up the paint for the grid lines */
   private void setThickStroke()
   {
      this.paint.setStyle( Paint.Style.STROKE);
      this.paint.setStrokeWidth( getLineThickness());
      // Also sets the color, replacing any earlier one; callers choose a text color after this
      // call.
      this.paint.setARGB( 0xFF, 0xFA, 0xFA, 0xFA );
   }

   /** Getter */
   private float getCellWidth()
   {
      return ((this.getWidth() - getLineThickness()) / (float)(this.cols + 1));
   }

   /** Getter */
   private float getCellHeight()
   {
      return ((this.getHeight() - getLineThickness()) / (float)(this.rows + 2));
   }

   /** Getter */
   private float getOffsetLeft()
   {
      // The leftover width equals the line thickness, so this is cellWidth + line / 2, past the
      // left panel: 99 + 2 = 101.
      return getCellWidth() + (this.getWidth() - (float)(this.cols + 1) * getCellWidth()) / 2.0f;
   }

   /** Getter */
   private float getOffsetTop()
   {
      // Likewise cellHeight + line / 2, leaving the zero row above the grid: 50 + 2 = 52.
      return getCellHeight() + (this.getHeight() - (float)(this.rows + 2) * getCellHeight()) / 2.0f;
   }

   /**
    * Draw the dimensions of the problem and the numbers
    * @param canvas Used to paint
    */
   @Override
   protected void onDraw( Canvas  canvas )
   {
      float   width     = getCellWidth();
      float   height    = getCellHeight();
      float   offsetX   = getOffsetLeft();
      float   offsetY   = getOffsetTop();

      // Shared text size for numbers, zero and 2:1; helpers that change it set it back.
      this.paint.setTextSize((float) Math.floor( height / 2.0f ));

      // Paint order: cells, zero, left panel, 2:1 row, then coins last so they sit on top.
      this.drawChart( canvas, width, height, offsetX, offsetY );
      this.drawZero(  canvas, width, height, offsetX, offsetY );

      setThickStroke();

      canvas.save();
      // The left panel draws at negative x, in the column left of offsetX.
      canvas.translate( offsetX, offsetY );
      this.drawLeftPanel( canvas, width, height );
      canvas.restore();

      canvas.save();
      // Directly below the 12 number rows; uses the literals 12 and 3 rather than rows and cols.
      canvas.translate( offsetX, offsetY + 12 * height );

      for (int i = 0; i < 3; i++)
      {
         this.rect.set( i * width,        0 , (i + 1) * width, height );

         this.setThickStroke();
         canvas.drawRect( this.rect, this.paint );

         this.paint.setStyle( Paint.Style.FILL );
         this.drawText(   canvas, this.rect, Util.format( "%d:%d", 2, 1 ) );
      }

      canvas.restore();

      this.drawCoins( canvas );
   }

   /**
    * Draw all coins, choosing colors to apply to each type.
    * @param canvas Canvas used for drawing
    */
   private void drawCoins( Canvas  canvas )
   {
      if (this.bets == null)
      {
         return;
      }

      // Types are drawn in Result.Type declaration order, later types over earlier ones.
      for (Result.Type type : Result.Type.values())
      {
         if (this.bets.containsType( type ))
         {
            drawCoinsForType( canvas, type, this.bets.get( type ));
         }
      }
   }

   private void drawCoinsForType(Canvas   canvas,
                                 Result.Type type,
                                 Result[] values )
   {
      // Reset for each type because COIN_LOCATORS is static and another chart may have set other
      // geometry.
      COIN_LOCATORS.updateRect( getOffsetLeft(), getOffsetTop(),
                                getCellWidth(),  getCellHeight());

      // Locators are keyed by enum ordinal, so Result.Type order must match them; types without a
      // locator are skipped.
      CoinLocators.CoinLocator locator = COIN_LOCATORS.getLocator( type.ordinal());

      if (locator == null)
      {
         return;
      }

      for (Result result : values)
      {
         locator.getPosition( result.getIndex(), this.point );
         drawCoinAt( canvas, this.point, result.getValue());
      }
   }

   private int getCoinColor( int coinValue )
   {
      int[] resources =
      {
         R.color.coin_color_value_1,
         R.color.coin_color_value_2,
         R.color.coin_color_value_3,
         R.color.coin_color_value_4,
         R.color.coin_color_value_5
      };

      // Colors repeat every five values: value 7 uses coin_color_value_3.
      return ContextCompat.getColor( this.getContext(), resources[ coinValue % resources.length ]);
   }

   /**
    * Draw a specified coin
    * @param canvas Used to draw the coin
    * @param point  Where to draw the coin
    * @param value  Value to draw
    */
   private void drawCoinAt( Canvas     canvas,
                            PointF      point,
                            int         value )
   {
      String text = Integer.toString( value );
      // Same modulo as getCoinColor, so value 7 uses bitmaps[2], drawn in that color. Value must
      // be non-negative.
      Bitmap coin = bitmaps[ value % bitmaps.length ];

      canvas.save();
      canvas.translate( point.x, point.y );

      // The point now holds half the bitmap size so the coin is centered on the translated origin.
      point.x = coin.getWidth()  / 2.0f;
      point.y = coin.getHeight() / 2.0f;

      canvas.drawBitmap( coin, -point.x, -point.y, this.paint );

      float fontSize = this.paint.getTextSize();

      // Leaves the paint in the coin color; later drawing sets its own color.
      this.paint.setColor( getCoinColor( value ));
      this.paint.setTextSize( fontSize / 2.0f );

      Paint.FontMetrics metrics = this.paint.getFontMetrics();

      point.x = -this.paint.measureText( text ) / 2.0f;
      // Puts the baseline a quarter of the font height below center, which roughly centers the
      // digits.
      point.y = (-metrics.top + metrics.bottom) / 4.0f;
      canvas.drawText( text, point.x, point.y, this.paint );
      // Restore, since the onDraw text size is shared with later drawing.
      this.paint.setTextSize( fontSize );

      canvas.restore();
   }

   /**
    * Draw the left panel using a set of tall cells
    * @param canvas Used to draw
    * @param width  Width of a cell
    * @param height Height of a cell
    */
   private void drawLeftPanel( Canvas  canvas,
                               float   width,
                               float   height )
   {
      // Panel text scales with cell width, not height.
      float size = (float) Math.floor( width / 3.0f );
      float sharedSize = this.paint.getTextSize();

      for (int dozen = 0; dozen < 3; dozen++)
      {
         // Each dozen spans four number rows: 12 numbers over 3 columns.
         float y = dozen * height * 4.0f;

         this.paint.setTextSize( size );

         // Inner half column, next to the grid, holds the dozen label over all four rows.
         this.rect.set( -width / 2.0f, y, 0, y + height * 4.0f );
         setThickStroke();
         canvas.drawRect( this.rect, this.paint );

         this.drawDozenNumber(canvas, this.rect, dozen );
         // Outer half column, top two rows of this dozen.
         this.rect.set( -width, y, -width / 2.0f, y + height * 2.0f );

         // The middle dozen's label strings are empty; its two cells are filled red and black
         // instead.
         if (dozen == 1)
         {
            this.paint.setStyle( Paint.Style.FILL );
            this.paint.setColor( ContextCompat.getColor( this.getContext(), R.color.roulette_red ));
            canvas.drawRect( this.rect, this.paint );
         }

         this.setThickStroke();
         canvas.drawRect( this.rect, this.paint );

         this.paint.setTextSize((float) Math.floor( size * 0.75f ));
         // LABELS holds three entries per dozen: dozen * 3 + 1 for the upper cell, + 2 for the
         // lower; dozen * 3 is not read here.
         this.drawRotatedText( canvas, this.rect, this.getString( LABELS[ dozen * 3 + 1 ]));
         this.rect.set( -width, y + height * 2.0f, -width / 2.0f, y + height * 4.0f );

         if (dozen == 1)
         {
            this.paint.setStyle( Paint.Style.FILL );
            this.paint.setColor( ContextCompat.getColor( this.getContext(), R.color.roulette_black ));
            canvas.drawRect( this.rect, this.paint );
         }

         this.setThickStroke();
         canvas.drawRect( this.rect, this.paint );

         this.drawRotatedText( canvas, this.rect, this.getString( LABELS[ dozen * 3 + 2 ]));

         this.paint.setTextSize( sharedSize );
      }
   }

   private void drawDozenNumber( Canvas  canvas,
                                 RectF   rect,
                                 int     dozen )
   {
      int[] strings =
      {
            R.string.first_dozen,
            R.string.second_dozen,
            R.string.third_dozen,
      };

      Spannable text   = (Spannable) Html.fromHtml( this.getString( strings[ dozen ]));
      TextPaint paint  = new TextPaint();

      this.paint.setStyle( Paint.Style.FILL );
      // this.paint is switched to FILL before the copy so the layout text is filled; the copy's
      // text size change leaves this.paint untouched.
      paint.set( this.paint );
      paint.setTextSize( this.getResources().getDimension( R.dimen.small_text_size ));

      // Layout width is the rectangle height because the text is turned 90 degrees to run down the
      // cell.
      StaticLayout layout = new StaticLayout( text, paint, (int) rect.height(),
                                              Layout.Alignment.ALIGN_CENTER,
                                              0, 0,
                                              false);

      canvas.save();
      // After the 90 degree rotation the layout's x runs down and its y runs left, so this origin
      // roughly centers it in the rect.
      canvas.translate( rect.centerX() + (layout.getHeight() + getLineThickness()) / 2.0f, rect.centerY() - layout.getWidth() / 2 );
      canvas.rotate( 90.0f );
      layout.draw( canvas );
      canvas.restore();
   }

   /** Return a string resource - just simplifies reading later code */
   private String getString( @StringRes int resourceId )
   {
      return this.getContext().getString( resourceId );
   }

   /** Erase the current selection */
   void clearSelection()
   {
      float   width     = getCellWidth();
      float   height    = getCellHeight();
      float   offsetX   = getOffsetLeft();
      float   offsetY   = getOffsetTop();

      int x = (int) offsetX;
      int y = (int) offsetY;
      int w = (int) width;
      int h = (int) height;

      // Inverts the numbering in drawCell: 8 gives col (8 + 2) % 3 = 1 and row (8 - 1 - 1) / 3 =
      // 2.
      if (this.selectedNumber != 0)
      {
         int col = (this.selectedNumber + this.cols - 1) % this.cols;
         int row = (this.selectedNumber - col - 1) / this.cols;

         y = (int) (offsetY + row * height);
         x = (int) (offsetX + col * width);
      }
      else
      {
         // Zero occupies the full row above the grid.
         x = (int) offsetX;
         y = (int) (offsetY - height);

         w = (int) (this.cols * width);
         h = (int) height;
      }

      this.selectedNumber = -1;
      // Only the old selection's area is redrawn.
      this.invalidate( x, y, w + x, h + y );
   }

   @Override
   public boolean performClick()
   {
      return super.performClick();
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {

      float x = event.getX();
      float y = event.getY();

      float width     = this.getCellWidth();
      float height    = this.getCellHeight();

      float offsetX     = this.getOffsetLeft();
      float offsetY     = this.getOffsetTop();

      int selNumber = this.selectedNumber;

      RectF    chart    = new RectF( offsetX,
                                     offsetY,
                                     offsetX + this.cols * width,
                                     offsetY + this.rows * height);

      // Reaches from the zero row into the first grid row; chart is tested first, so touches there
      // select a number.
      RectF    zero     = new RectF( offsetX,
                                     offsetY - height,
                                     offsetX + this.cols * width,
                                     offsetY + height );

      if (chart.contains( x, y ))
      {
         // Same as (x - offsetX) / width.
         int col = (int) ((x - offsetX) * this.cols / (this.cols * width ));
         int row = (int) ((y - offsetY) * this.rows / (this.rows * height));

         // Guards float rounding at the right and bottom edges.
         if ((col < 0) || (col >= this.cols) ||
             (row < 0) || (row >= this.rows))
         {
            return false;
         }

         // Clear first so the old cell redraws without the selection color.
         this.clearSelection();
         this.selectedNumber = this.cols * row + col + 1;
         this.updateRect( (int)( offsetX + col * width), (int)(offsetY + row * height),
                          width, height );
      }
      else if (zero.contains( x, y ))
      {
         this.clearSelection();
         this.selectedNumber = 0;
         this.updateRect( (int) offsetX, (int)(offsetY - height), width * this.cols, height );
      }

      // Fires only on change; touching the selected number again clears and reselects it silently.
      // Touches outside both areas change nothing.
      if ((this.selectedNumber != selNumber) &&
          (this.onSelectedListener != null))
      {
         this.onSelectedListener.selected( this.selectedNumber );
         this.performClick();
      }

      // Returning false leaves the rest of the gesture undelivered, so selection happens on the
      // first touch event.
      return false;
   }

   /**
    * Set the event handler that picks up changes to the selected numbers
    * @param listener Who pays attention to changes
    */
   void setOnChangedListener( OnSelectedListener  listener )
   {
      this.onSelectedListener = listener;
   }

   /**
    * Update a range of the invalidated rectangle
    * @param x      X origin
    * @param y      Y origin
    * @param width  Width of rect to update
    * @param height Height of rect to update
    */
   private void updateRect( int x, int y, float width, float height )
   {
      this.invalidate( x, y, (int) width + x, (int) height + y );
   }

   /**
    * Draw a string rotated 90 degrees - vertical text
    * @param canvas Canvas to use for drawing
    * @param rect   Rotated around center of this
    * @param text   String to set
    */
   private void drawRotatedText(Canvas  canvas,
                                RectF   rect,
                                String  text )
   {
      Paint.FontMetrics  metrics    = this.paint.getFontMetrics();

      float topY   = metrics.top;
      float bottom = metrics.bottom;
      float leading= metrics.leading;
      // A quarter of the line height, leading included, shifts the baseline so the rotated text
      // sits near the center line.
      float offset = (-topY + bottom + leading) / 4.0f;

      Paint.Style  style  = this.paint.getStyle();

      canvas.save();
      canvas.translate( rect.centerX(), rect.centerY() );
      canvas.rotate( 90.0f );

      float textWidth = -this.paint.measureText( text ) / 2.0f;
      // Text is filled even when the paint is in stroke mode; the style is restored afterwards,
      // the color is not.
      this.paint.setStyle( Paint.Style.FILL );
      canvas.drawText( text, textWidth, offset, this.paint );
      this.paint.setStyle( style );
      canvas.restore();
   }

   private void drawText(Canvas   canvas,
                         RectF    rect,
                         String   text )
   {
      Paint.FontMetrics  metrics    = this.paint.getFontMetrics();
      // Same quarter-height baseline shift as drawCoinAt.
      float              offset     = (metrics.bottom - metrics.top) / 4.0f;
      float              textWidth  = this.paint.measureText( text );

      canvas.drawText( text, rect.centerX() - textWidth / 2.0f, rect.centerY() + offset, this.paint );
   }

   /**
    * Draw the cell associated with the zero
    * @param canvas   Canvas used for drawing
    * @param width    Width of each cell
    * @param height   Height of each cell
    * @param offsetX  X origin
    * @param offsetY  Y origin
    */
   private void drawZero(Canvas   canvas,
                         float    width,    float   height,
                         float    offsetX,  float   offsetY)
   {
      this.path.reset();
      this.path.moveTo( offsetX, offsetY );
      // Trapezoid over the three columns: sides inset 0.15 width at the top, top edge cols - 0.3
      // wide, bottom edge back to offsetX + cols * width.
      this.path.rLineTo( width * 0.15f, -height );
      this.path.rLineTo( width * (this.cols - 0.3f), 0 );
      this.path.rLineTo( width * 0.15f, height );
      this.path.close();

      this.paint.setStyle( Paint.Style.FILL );
      // Zero shows the selected color itself, since drawCell never draws cell 0.
      if (this.selectedNumber != 0)
      {
         this.paint.setColor( ContextCompat.getColor(this.getContext(), R.color.zero_background));
      }
      else
      {
         this.paint.setColor( ContextCompat.getColor( this.getContext(), R.color.selected_number ));
      }

      canvas.drawPath( this.path, this.paint );

      this.setThickStroke();
      canvas.drawPath( this.path, this.paint );

      this.paint.setStyle( Paint.Style.FILL );
      this.paint.setARGB( 0xFF, 0xFF, 0xFF, 0xFF );

      // Text is centered on the path's bounds, the zero row.
      this.path.computeBounds( this.rect, true );
      this.drawText( canvas, this.rect, Util.format( "%d", 0 ));
   }

   /**
    * Draw the chart
    * @param canvas Canvas used for drawing
    * @param width  Width of cells
    * @param height Height of cells
    * @param offsetX X origin
    * @param offsetY Y origin
    */
   private void drawChart(Canvas   canvas,
                          float    width,    float   height,
                          float    offsetX,  float   offsetY )
   {
      for (int column = 0; column < this.cols; column++)
      {
         this.drawColumn( canvas, column, width, height, offsetX, offsetY );
      }
   }

   /**
    * Draw one column of cells
    * @param canvas   Canvas to use for drawing
    * @param column   Column index (0 .. 2)
    * @param width    Width of each cell
    * @param height   Height of each cell
    * @param offsetX  X origin
    * @param offsetY  Y origin
    */
   private void drawColumn(Canvas   canvas,
                           int      column,
                           float    width,    float   height,
                           float    offsetX,  float   offsetY)
   {
      for (int row = 0; row < this.rows; row++)
      {
         this.drawCell( canvas, row, column, width, height, offsetX, offsetY );
      }
   }

   /**
    * Draw a cell at a specified location
    * @param canvas      Canvas used for drawing
    * @param row         Row index (0 .. 11)
    * @param column      Column index (0 .. 2)
    * @param width       Width of each cell
    * @param height      Height of each cell
    * @param offsetX     X origin
    * @param offsetY     Y origin
    */
   private void drawCell(Canvas   canvas,
                         int      row,       int     column,
                         float    width,     float   height,
                         float    offsetX,   float   offsetY )
   {
      // Row 2, column 1 gives 3 * 2 + 1 + 1 = 8.
      int      cellNumber     = this.cols * row + column + 1;

      float    topX           = column * width  + offsetX;
      float    topY           = row * height + offsetY;

      this.paint.setAntiAlias(true);
      this.rect.set( topX, topY, topX + width, topY + height );

      // Selection wins over a highlight; both are resource ids, resolved below.
      Integer fillColor = this.getFillColor( cellNumber );
      if (fillColor != null)
      {
         this.paint.setStyle( Paint.Style.FILL );
         this.paint.setColor( ContextCompat.getColor( this.getContext(), fillColor ));
         canvas.drawRect( this.rect, this.paint );
      }

      Integer bgColor = getColor( cellNumber );

      this.paint.setStyle( Paint.Style.FILL );
      this.paint.setColor( bgColor );
      // The colored disc is inset 15% on each side so a fill or highlight shows around it.
      this.rect.set( topX + width * 0.15f, topY + height * 0.15f,
                     topX + width * 0.85f, topY + height * 0.85f);
      canvas.drawArc( this.rect, 0.0f, 360.0f, true, this.paint );

      // Back to the full cell after the disc inset.
      this.rect.set( topX, topY, topX + width, topY + height );
      this.setThickStroke();

      canvas.drawRect( this.rect, this.paint );

      String  text = Util.format( "%d", cellNumber );

      // setThickStroke left the grid-line color; numbers are white.
      this.paint.setARGB( 0xFF, 0xFF, 0xFF, 0xFF );
      this.paint.setStyle( Paint.Style.FILL );

      this.drawText( canvas, this.rect, text );
   }

   private Integer getFillColor( int cellNumber )
   {
      return (this.selectedNumber == cellNumber) ? Integer.valueOf( R.color.selected_number )
             : this.getCellColor(cellNumber );
   }

   @Override
   protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
   {
      super.onMeasure( widthMeasureSpec, heightMeasureSpec );

      int height = MeasureSpec.getSize( heightMeasureSpec );
      int width  = (int) Math.ceil( height * 0.4f );

      if (width > MeasureSpec.getSize( widthMeasureSpec ))
      {
         width = MeasureSpec.getSize( widthMeasureSpec );
      }

      int topMargin = (int) (getLineThickness() * 8.0f);
      this.setMeasuredDimension( width - topMargin, height - topMargin);
   }

   @Override
   protected void onSizeChanged( int w, int h, int oldw, int oldh )
   {
      // Coin size follows cell width, so all five bitmaps are rebuilt on each size change.
      for (int i = 0; i < this.bitmaps.length; i++)
      {
         this.drawCoinBitmap( i );
      }
   }

   private void drawCoinBitmap( int  coin )
   {
      int width = (int) (this.getCellWidth() / 1.75f);

      // Before layout the width can round to 0 and a zero-sized bitmap cannot be created; any
      // earlier bitmap is kept.
      if (width == 0)
      {
         return;
      }

      float size = this.getResources().getDimension( R.dimen.roulette_chart_line_width );
      int color = getCoinColor( coin );

      this.bitmaps[ coin ] = Bitmap.createBitmap( width, width, Bitmap.Config.ARGB_8888 );

      float  cx  = width / 2.0f;
      float  cy  = width / 2.0f;
      float  radius = cx - size * 2;
      PointF center = new PointF( cx, cy );

      Canvas   canvas   = new ExtendedCanvas();
      Path     path     = new Path();
      RectF    rect     = new RectF( -radius, -radius, radius, radius );
      Paint    paint    = new Paint();

      // 18 slots of 20 degrees; the loop fills every other one, giving nine colored segments.
      int count = 18;
      float deg = 360.0f / count;
      float rm  = 0.65f * radius;

      // One ring segment between rm (65% of radius) and radius, from 0 to deg around the origin;
      // the loop moves it to the center and rotates it.
      path.moveTo( rm, 0 );
      path.lineTo( radius, 0 );
      path.arcTo( rect, 0, deg );
      path.lineTo( rm * (float) Math.cos( Math.toRadians( deg )), (float) Math.sin( Math.toRadians( deg )) * rm);
      rect.set( -rm, -rm, rm, rm );
      path.arcTo( rect, deg, -deg);
      path.close();

      canvas.setBitmap( this.bitmaps[ coin ] );

      paint.setAntiAlias( true );
      paint.setARGB( 0xFF, 0xFF, 0xFF, 0xFF );
      paint.setStyle( Paint.Style.FILL );
      // White disc wider than the segments, then two faint rings as a shadow edge.
      canvas.drawCircle( center.x, center.y, radius * 1.1f, paint );

      paint.setStyle( Paint.Style.STROKE );
      paint.setStrokeWidth( size / 2 );
      paint.setARGB( 0x30, 0x00, 0x00, 0x00 );
      canvas.drawCircle( center.x, center.y, radius * 1.1f, paint );
      paint.setARGB( 0x18, 0x00, 0x00, 0x00 );
      canvas.drawCircle( center.x, center.y, radius * 1.1f + size / 2, paint );
      paint.setStyle( Paint.Style.FILL );
      paint.setColor( color );

      for (int i = 0; i <count; i += 2)
      {
         canvas.save();
         canvas.translate( center.x, center.y );
         canvas.rotate( i * 360f / count );
         canvas.drawPath( path, paint );
         canvas.restore();
      }

      paint.setStrokeWidth( size );
      paint.setStyle( Paint.Style.STROKE );
      // Colored ring along the inner edge of the segments.
      canvas.drawCircle( center.x, center.y, rm, paint );
   }

   private float getLineThickness()
   {
      // Read in pixels on every call.
      return this.getResources().getDimension( R.dimen.roulette_chart_line_width );
   }
}
