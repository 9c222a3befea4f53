/*
 * Applies randomized glitch effects to Android bitmaps. Each effect method takes a destination
 * Canvas and a source Bitmap and picks its random parameters from KMath.randRange, so no two calls
 * look the same. Most effects first copy the source into a working bitmap of the same size. They
 * then draw blocks, slices or shapes sampled from the unchanged source onto that copy, and finally
 * draw the copy over the destination. Some effects draw straight onto the destination, and
 * beamRider rewrites pixels of the bitmap it is given. Shared helpers build rectangles from
 * position and size, find the brightest and darkest columns of a row, and make Paints with a fixed
 * or random Porter-Duff transfer mode.
 */
package nu.renberen.decim8;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;

/**
 * Has no fields and only static members, so calls share no state held in this class.
 */
public final class ImageProcessing {

	//converts width, height format to left, right, top, bottom format	
	public static Rect RectMake(final double x, final double y, final double w, final double h) {
		// Taking the min and max of both edges keeps left <= right and top <= bottom even for a
		// negative size: x=10, w=-4 gives left 6 and right 10.
		final double l = Math.min(x, x+w);
		final double t = Math.min(y, y+h);
		final double r = Math.max(x, x+w);
		final double b = Math.max(y, y+h);
		// The int casts truncate, so RectMake(0.7, 0, 2.6, 1) gives left 0 and right 3, because
		// 0.7+2.6 = 3.3.
		return new Rect((int) l, (int) t, (int) r, (int) b);
	}

	/**
	 * Mirrors a few random vertical strips and draws each flipped strip just left of the place it
	 * was cut from.
	 */
	public static void veth(final Canvas c, final Bitmap b) {
		final int w = b.getWidth();
		final int h = b.getHeight();
		double direction = 0.2;

		// The loop runs while i < count, so a fractional count rounds up: 3.4 gives four strips (i
		// = 0 to 3).
		double count = KMath.randRange(2, 7);
	
		if (direction < 0.5)
		{
			for (int i=0; i<count; i++) {
				// At least one pixel wide: a slice under 1 px is cut to width 0 and makes
				// createBitmap throw.
				final double x = KMath.randRange(0, w - 1);
				// The width is drawn between 1 and w-x, so the strip ends at or before the right
				// edge of the bitmap.
				final double sliceW = KMath.randRange(1, (w - x));
				final Matrix matrix = new Matrix();
				// A -1 x scale makes createBitmap return the strip mirrored left to right.
				matrix.setScale(-1, 1);
				
				final Bitmap slice = Bitmap.createBitmap(b, (int) x, 0, (int) sliceW, h, matrix, false);
				// The target ends where the strip began: x=100 and sliceW=30 give a target from 70
				// to 100, and any part left of 0 falls outside the canvas.
				c.drawBitmap(slice, RectMake(0, 0, sliceW, h), RectMake(x - sliceW, 0, sliceW, h), null);
			}
		} 
	}
	// blit bomb - experimental smooth/downsample bomb
	public static void blitbomb(final Canvas c, final Bitmap bitmap) {
		
		final double w = bitmap.getWidth();
		final double h = bitmap.getHeight();
		// Sets the grid cell size to between a fifteenth and a fifth of the width, for example 40
		// to 120 for a width of 600.
		final int sectionSize = (int) KMath.randRange(w/15, w/5);
		// Chosen once, so every square drawn in this call uses the same blend mode.
		final Paint p = ImageProcessing.randomBlendModePaint();
		
		for (int i=0; i< w; i+= sectionSize) {
			for (int j=0; j< h; j+= sectionSize) {
				// Each cell is split into squares of its own random size: a cell of 60 divided by
				// 2.5 gives 24, so u takes 0, 24 and 48, and the last square overhangs the cell by
				// 12.
				final int squareSize = (int) (sectionSize / KMath.randRange(1, 5));

				for (int u=0; u< sectionSize; u+= squareSize) {
					for (int v=0; v < sectionSize; v+= squareSize) {
						
						// Cells in the last row or column can reach past the bitmap, and clamping
						// keeps the sampled pixel inside it.
						final int xx = (int) KMath.clamp(i+u, 0, (int)(w-1));
						final int yy = (int) KMath.clamp(j+v, 0, (int)(h-1));

						final int col = bitmap.getPixel(xx, yy);
						p.setColor(col);

						// Each square is filled with the colour of its top-left pixel, which turns
						// the image into blocks of flat colour.
						final Rect newRect =  RectMake(xx, yy, squareSize, squareSize);
						c.drawRect(newRect, p);
					}	
				}
			}
		}
	}

	/**
	 * Rotates by steps quarter turns. createBitmap sizes its result to the rotated bounds, so one
	 * or three steps swap the width and height of a bitmap that isn't square.
	 */
	public static Bitmap rotateBitmapBy90(final Bitmap inputBitmap, final int steps) {
	    final Matrix matrix = new Matrix();
	    matrix.postRotate(steps * 90);
	    return Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), matrix, true);
	}

	/**
	 * Walks the bitmap in squares of h/30 to h/10 pixels and cuts out each square as its own
	 * bitmap.
	 */
	public static void kompliance2(final Canvas c, final Bitmap bitmap) {
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, w, h, false);
		final Canvas newC = new Canvas(newBmp);
		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);
		final int squareSize = (int) KMath.randRange((h/30.0), (h/10.0));
		final int i = (int) KMath.randRange(0, 100);
		
		for (int i1=0; i1<w; i1+= squareSize) {
			for (int j=0; j<h; j+= squareSize) {
				
				final Rect subRegion = RectMake(i1, j, squareSize, squareSize);
				// Math.min shortens the last tile in each row and column: a width of 100 with
				// squares of 30 gives tiles at 0, 30, 60 and 90, with widths 30, 30, 30 and 10.
				final Bitmap subBitmap = Bitmap.createBitmap(bitmap, i1, j, Math.min(squareSize, w - i1), Math.min(squareSize, h - j));
			}	
		}
	}
	//kompliance
	public static void kompliance(final Canvas c, final Bitmap bitmap) {
		// Cuts the bitmap into squares, rotates each one by the same random number of quarter
		// turns, and draws it back onto the canvas in its own place.
		final double w = bitmap.getWidth();
		final double h = bitmap.getHeight();
		
		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, (int) w, (int) h, false);
		final Canvas newC = new Canvas(newBmp);
		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);
		// For a height of 600 the squares are 20 to 60 pixels.
		final int squareSize = (int) KMath.randRange(h/30, h/10);
		// Truncation gives a whole number of quarter turns from 1 up. The value is picked once, so
		// every tile turns the same way.
		final int rot = (int) KMath.randRange(1, 4);
		for (double i=0; i<w; i+= squareSize) {
			for (double j=0; j<h; j+= squareSize) {
				final int x = (int) Math.min(w - 1, i);
				final int y = (int) Math.min(j, h -1);
				// The destination is cut off at w-1/h-1, and ww/hh stop the source at the last column
				// and row, so createBitmap never reads outside the bitmap.
				final Rect subRegion = new Rect(x,y, (int)Math.min(squareSize + i, w-1), (int)Math.min(squareSize + j, h-1));
				final double ww = KMath.clamp(squareSize, 0, w - x);
				final double hh = KMath.clamp(squareSize, 0, h - y);
				
				
				final Bitmap subBitmap = Bitmap.createBitmap(bitmap, x, y, (int) ww, (int) hh);
				
				// An odd number of turns swaps the sides of the narrower tiles at the right and
				// bottom edges.
				final Bitmap rotatedImage = rotateBitmapBy90(subBitmap, rot);
				// The target subRegion ends at w-1 and h-1, so tiles on those edges are squeezed
				// into fewer pixels than their source.
				c.drawBitmap(rotatedImage, RectMake(0, 0, squareSize, squareSize), subRegion, null);
			}	
		}
	}
	
	/**
	 * Mirrors five ever narrower strips of the image onto the left edge, then mirrors the left
	 * half of the image onto the right half.
	 */
	public static void fold4rap5(final Canvas c, final Bitmap bitmap) {
		final double w = bitmap.getWidth();
		final double h = bitmap.getHeight();
		
		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, (int) w, (int) h, false);
		final Canvas newC = new Canvas(newBmp);
		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);

		// With divFactor at most 0.7, a strip's right edge, 2*w*divFactor², stays at or below
		// 0.98w, so createBitmap never reads past the width.
		final double divFactor = KMath.randRange(0.5, 0.7);
		double blockWidth = w*divFactor;
		for (int i=0; i<5; i++) {
			// Trace with w=1000 and divFactor 0.6: blockWidth is 600, the strip runs from 360 to
			// 720, and it lands on 0 to 360. The next pass uses 216 to 432 and lands on 0 to 216.
			final Rect halfblock = RectMake(blockWidth*divFactor, 0, blockWidth*divFactor, h);
			
			final Matrix matrix = new Matrix();
			matrix.setScale(-1, 1);
			// Strips are always cut from the unchanged source, never from the canvas, so each pass
			// copies original pixels.
			final Bitmap flipped = Bitmap.createBitmap(bitmap, halfblock.left, 0, halfblock.width(), (int) h, matrix, false);
												
			c.drawBitmap(flipped, RectMake(0, 0, halfblock.width(), h), RectMake(0,0,blockWidth*divFactor,h), null);
			blockWidth *= divFactor;
		}

		final Matrix matrix = new Matrix();
		matrix.setScale(-1, 1);
		// Flips the left half and draws it over the right half, so the result is symmetric about
		// the centre column.
		final Bitmap leftSide = Bitmap.createBitmap(bitmap, 0, 0, ((int) w / 2), (int) h, matrix, false);
		c.drawBitmap(leftSide, RectMake(0, 0, ((int) w / 2), h), RectMake(((int) w / 2),0, ((int) w / 2),h), null);
	}
	/**
	 * Builds a cosine palette colour. For each channel, phase is multiplied by a frequency (g, h
	 * or i), offset by 2π times a, c or e, scaled by b, d or f, and mapped from the -1..1 range of
	 * cosine into 0..256.
	 */
	static int synthColor(final double phase, final double a, final double b, final double c, final double d, final double e, final double f, final double g, final double h, final double i) {
		// With phase 0 and a=0.25 the cosine is cos(π/2) = 0, so red is 0.5*256 = 128 whatever b
		// is.
		final int cr = (int)((Math.cos(phase*g + KMath.TWO_PI*a)*b*0.5+0.5)*256);
		final int cg = (int)((Math.cos(phase*h + KMath.TWO_PI*c)*d*0.5+0.5)*256);
		final int cb = (int)((Math.cos(phase*i + KMath.TWO_PI*e)*f*0.5+0.5)*256);
		return Color.argb(0xff, cr, cg, cb);
	}
	// o1rectine - maps the red channel through a random cosine palette, drawn in stride-sized blocks
	public static void o1rectine(final Canvas canvas, final Bitmap bitmap, final int stride) {
		// Builds a 256-entry palette and fills each stride-sized block with the palette entry
		// chosen by the red value of the block's top-left pixel.
		final double w = bitmap.getWidth();
		final double h = bitmap.getHeight();
	
		final double a = KMath.randRange(0,1);
		final double b = KMath.randRange(0,1);
		final double c = KMath.randRange(0,1);
		final double d = KMath.randRange(0,1);
		final double e = KMath.randRange(0,1);
		final double f = KMath.randRange(0,1);
		final double g = KMath.randRange(0.5,3);
		final double h2 = KMath.randRange(0.5,3);

		// A larger phaseDiv spreads the palette more slowly over the 256 entries. With 50, entry
		// 255 has a phase of 5.1.
		final double phaseDiv = KMath.randRange(10,100);

		final int[] map = new int[256];
		for (int i=0; i<256; i++) {
			final int col = synthColor((float) i / (float) phaseDiv, a, b, c, d, e, f, g, h2, i);
			map[i] = col;
		}

		for(int y = 0; y < h; y += stride){
			for(int x = 0; x < w; x += stride){
				final int col = bitmap.getPixel(x, y);
				
				// Color.red returns 0 to 255, so the index always falls inside the 256-entry map.
				final int col2 = map[Color.red(col)];

				canvas.drawRect(x, y, (x + stride), (y + stride), paintWithColor(col2));
				
			}
		}
	}
					
	
	// spdif
	public static void spdif(final Canvas c, final Bitmap bitmap) {

		// Cuts the image into horizontal bands of random height and copies boxes from each band
		// one band lower and shifted right. This gives a scan-line tearing look on the working
		// copy, which then replaces the canvas.
		final double w = bitmap.getWidth();
		final double h = bitmap.getHeight();
		
		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, (int) w, (int) h, false);
		final Canvas newC = new Canvas(newBmp);
		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);

		for (int yPos=0; yPos<h; ) {
			// For a height of 800 this gives band heights of about 2 to 16. The modulo keeps the
			// height below h.
			int boxH = (int) KMath.randRange(h/400, h/50) % (int) h;
			boolean longer = false;
			final double longRand = KMath.randRange(0, 100);
			// A draw under 2 out of 0 to 100 marks a long band: a fixed height of h/200 (4 for a
			// height of 800) and a larger sideways shift of w/10 to w/5.
			if (longRand < 2) {
				longer = true;
				boxH = (int) (h/200);
			}
			for (int xPos=0; xPos < w; ) {
				boolean single = false;
				final double d = KMath.randRange(0, 100);
				
				// A draw under 1 out of 100 takes a source only one pixel wide, which is then
				// stretched across the whole box.
				if (d < 1) {
					single = true;
				}
				final double boxW = ((int)(KMath.randRange(w/20, w/5))) % (int) w; 
				final double offset;
				if (longer) {
					offset = KMath.randRange(w/10,w/5);
				} else {
					offset = KMath.randRange(w/200,w/50);
				}
				final Rect subRegion;
				if (single) {
					subRegion = RectMake(xPos, yPos, 1, boxH);
				} else {
					subRegion =  RectMake(xPos, yPos, boxW, boxH);
				}
				Rect newRect;
				if (single) {
					// The target starts one band below the source and offset to the right. A
					// single-column box is also drawn twice as tall.
					newRect = RectMake(xPos+offset, yPos+boxH, boxW + KMath.randRange(w/200,w/50), boxH*2);
				} else {
					newRect = RectMake(xPos+offset, yPos+boxH, boxW + KMath.randRange(w/200,w/50), boxH);
				}
				
				newC.drawBitmap(bitmap, subRegion, newRect, null);
				// The step is drawn separately from boxW, so boxes in the band can overlap or
				// leave gaps.
				xPos += Math.max(1, ((int)(KMath.randRange(w/20, w/5))) % (int) w); 
			}
			// A band height of 0 would not advance yPos, so it moves at least one row.
			yPos += Math.max(1, boxH % (int) h);
		}

		// SRC mode makes the working copy replace the canvas pixels instead of blending with them.
		c.drawBitmap(newBmp, RectMake(0, 0, w, h), RectMake(0, 0, w, h), paintFromBlendMode(PorterDuff.Mode.SRC));
	}
	// beamRider
	public static void beamRider(final Canvas canvas, final Bitmap bitmap) {
		// Replaces the run of pixels between each row's brightest and darkest columns with a
		// straight colour gradient, writing into the given bitmap, which must therefore be
		// mutable.
		final double w = bitmap.getWidth();
		final double h = bitmap.getHeight();
	
		for(int y = 0; y < h; y++){
			int brightCol = getBrightestColumn(bitmap, y);
			int darkCol = getDarkestColumn(bitmap, y);
			// Swaps the two columns so brightCol is the left one and darkCol the right one,
			// whichever is actually brighter.
			if (darkCol < brightCol) {
				final int a = brightCol;
				final int b = darkCol;	
				darkCol = a;
				brightCol = b;
			}

			final int startColor = bitmap.getPixel(brightCol, y);
			final int endColor = bitmap.getPixel(darkCol, y);

			final int width = Math.abs(darkCol - brightCol);
			// Only long runs are changed: for a width of 1000 the two columns must be more than
			// 200 apart.
			if (width > 0.2 * w){
				for (int x=brightCol; x<darkCol; x++) {
					// per runs from 0 up to (width-1)/width. With a width of 200, the pixel 100
					// columns in gets 0.5, and the right end column keeps its own colour.
					final double per = ((double)(x - brightCol)) / width;
					final int red = (int) KMath.interp(Color.red(startColor), Color.red(endColor), per);						
					final int green = (int) KMath.interp(Color.green(startColor), Color.green(endColor), per);
					final int blue = (int) KMath.interp(Color.blue(startColor), Color.blue(endColor), per);						
					final int cc = Color.argb(0xff, red, green, blue);
					// Each row is read and written only within itself, so changes to one row never
					// affect the search in another.
					bitmap.setPixel(x, y, cc);

				}
			}
		}
	}
	/**
	 * The strict < keeps the leftmost of equally dark pixels. A row where every pixel scores 255
	 * or more returns column 0.
	 */
	static int getDarkestColumn(final Bitmap b, final int row) {
		int minBright = 0xff;
		int outColumn = 0;
		for (int i=0; i<b.getWidth(); i++) {
			final int bright = brightness(b.getPixel(i, row));

			if (bright < minBright) {
				minBright = bright;
				outColumn = i;
			}
		}
		return outColumn;
	}

	/**
	 * The strict > keeps the leftmost of equally bright pixels. An all-black row returns column 0.
	 */
	static int getBrightestColumn(final Bitmap b, final int row) {
		int maxBright = 0;
		int outColumn = 0;
		for (int i=0; i<b.getWidth(); i++) {
			final int bright = brightness(b.getPixel(i, row));

			if (bright > maxBright) {
				maxBright = bright;
				outColumn = i;
			}
		}
		return outColumn;
	}
	static int brightness(final int color) {
		// Uses the Rec. 709 luma weights, which sum to 1. Pure green 0xFF00FF00 gives 255*0.7152 =
		// 182.4, truncated to 182.
		final double d = (Color.red(color)*0.2126) + (Color.green(color)*0.7152) + (Color.blue(color)*0.0722);
		return (int) d;
	}

		// convenience fn
	public static Paint paintWithColor(final int color) {
		// A new Paint on each call, so changing its colour never affects another caller's paint.
		final Paint p  = new Paint();
		p.setColor(color);
		return p;
	}

	// chip13h - blends progressively downscaled copies of the bitmap over it (6 repeats)
	public static void chip13h(final Canvas c, final Bitmap bitmap) {
		final double w = bitmap.getWidth();
		final double h = bitmap.getHeight();
		
		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, (int) w, (int) h, false);
		final Canvas newC = new Canvas(newBmp);

		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);

		// div is w/128, so w/div is always about 128, whatever the image width.
		final double div = w/128;
		double baseSizeX = w/div;
		double baseSizeY = baseSizeX;
		final Paint p = randomBlendModePaint();
		// Six layers, from coarsest to finest: divisor goes 256, 128, 64, 32, 16, 8.
		for (int i=7; i>=2; i--) {
			final Bitmap tmpBitmap = Bitmap.createScaledBitmap(newBmp, (int) baseSizeX, (int) baseSizeY, false);
			final double divisor = Math.pow(2, i+1);
			// At least one pixel, for images under 256 pixels wide or tall.
			final int newW = Math.max(1, (int) (w / divisor));
			final int newH = Math.max(1, (int) (h / divisor));
			// For a width of 1024 the layers are 4, 8, 16, 32, 64 and 128 pixels wide. Scaling
			// them back up without filtering keeps them blocky.
			final Bitmap newImg = Bitmap.createScaledBitmap(bitmap, newW, newH, false);
			// Each layer is blended over the layers already on the working copy, so the finest
			// layer ends on top.
			newC.drawBitmap(newImg, RectMake(0, 0, newW, newH), RectMake(0, 0, w, h), p);
		}
		c.drawBitmap(newBmp, RectMake(0, 0, w, h), RectMake(0, 0, w, h), paintFromBlendMode(PorterDuff.Mode.SRC));
	}
	
	// ti-994b
	public static void ti994b(final Canvas c, final Bitmap bitmap, final int stride) {
		// Renders the image as coloured 4x4 glyph cells. Each pass shrinks the image, and every
		// pixel becomes a glyph cell whose pattern is chosen by its red value and drawn in its
		// colour.
		final double w = bitmap.getWidth();
		final double h = bitmap.getHeight();
		
		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, (int) w, (int) h, false);
		final Canvas newC = new Canvas(newBmp);

		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);
		
		// Fixed glyph set: 128 flags read as eight groups of 16, one 4x4 glyph per group, used as
		// they stand.
		final byte[] chars1 = new byte[128];
		chars1[24] = 1;
		chars1[28] = 1;
		chars1[34] = 1;
		chars1[38] = 1;
		chars1[42] = 1;
		chars1[46] = 1;
		chars1[50] = 1;
		chars1[54] = 1;
		chars1[56] = 1;
		chars1[58] = 1;
		chars1[60] = 1;
		chars1[62] = 1;
		chars1[64] = 1;
		chars1[66] = 1;
		chars1[68] = 1;
		chars1[70] = 1;
		chars1[72] = 1;
		chars1[74] = 1;
		chars1[76] = 1;
		chars1[78] = 1;
		chars1[80] = 1;
		chars1[82] = 1;
		chars1[83] = 1;
		chars1[84] = 1;
		chars1[87] = 1;
		chars1[88] = 1;
		chars1[91] = 1;
		chars1[92] = 1;
		chars1[93] = 1;
		chars1[95] = 1;
		chars1[96] = 1;
		chars1[97] = 1;
		chars1[98] = 1;
		chars1[99] = 1;
		chars1[100] = 1;
		chars1[103] = 1;
		chars1[104] = 1;
		chars1[107] = 1;
		chars1[108] = 1;
		chars1[109] = 1;
		chars1[110] = 1;
		chars1[111] = 1;
		chars1[112] = 1;
		chars1[113] = 1;
		chars1[114] = 1;
		chars1[116] = 1;
		chars1[117] = 1;
		chars1[118] = 1;
		chars1[120] = 1;
		chars1[121] = 1;
		chars1[122] = 1;
		chars1[123] = 1;
		chars1[124] = 1;
		chars1[125] = 1;
		chars1[126] = 1;
		chars1[127] = 1;

		
		final byte[] chars2 = new byte[128];
		chars2[22] = 1;
		chars2[25] = 1;
		chars2[38] = 1;
		chars2[39] = 1;	
		chars2[41] = 1;	
		chars2[44] = 1;	
		chars2[48] = 1;	
		chars2[49] = 1;	
		chars2[52] = 1;	
		chars2[53] = 1;	
		chars2[60] = 1;
		chars2[61] = 1;	
		chars2[64] = 1;	
		chars2[65] = 1;	
		chars2[66] = 1;	
		chars2[67] = 1;	
		chars2[68] = 1;	
		chars2[69] = 1;	
		chars2[71] = 1;	
		chars2[78] = 1;	
		chars2[80] = 1;	
		chars2[81] = 1;	
		chars2[84] = 1;	
		chars2[85] = 1;	
		chars2[90] = 1;	
		chars2[91] = 1;	
		chars2[92] = 1;	
		chars2[93] = 1;	
		chars2[94] = 1;	
		chars2[95] = 1;	
		chars2[96] = 1;
		chars2[98] = 1;
		chars2[100] = 1;	
		chars2[101] = 1;	
		chars2[102] = 1;	
		chars2[103] = 1;	
		chars2[104] = 1;	
		chars2[105] = 1;	
		chars2[106] = 1;	
		chars2[107] = 1;	
		chars2[109] = 1;
		chars2[111] = 1;		
		chars2[112] = 1;	
		chars2[113] = 1;	
		chars2[114] = 1;	
		chars2[115] = 1;	
		chars2[116] = 1;	
		chars2[117] = 1;	
		chars2[118] = 1;	
		chars2[119] = 1;	
		chars2[120] = 1;	
		chars2[121] = 1;	
		chars2[122] = 1;	
		chars2[123] = 1;	
		chars2[125] = 1;	
		chars2[126] = 1;

		final byte[] chars3 = new byte[128];
		byte[] chars = new byte[128];
		// Random glyph set: group i gets 2i set cells, so group 0 is empty and group 7 has 14 of
		// its 16 cells set.
		for (int i=0; i<8; i++) {
			int count = 0;
			final int baseOffset = i*16;
			// The loop retries until it finds free cells. It can always finish because at most 14
			// of the group's 16 cells are needed.
			while (count < i*2) {
				final int offset = baseOffset + (int) KMath.randRange(0, 16);
				if (chars3[offset] == 0) {
					chars3[offset] = 1;
					count++;
				}
			}
		}

		double chopPercentage = 1;
		// The upper bound is drawn again on every check, so the number of passes isn't fixed
		// before the loop starts.
		for (int reps =0; reps < (int) KMath.randRange(2, 5); reps ++) {
			final double rn = KMath.randRange(0, 100);
			if (rn < 33) {
				System.arraycopy(chars1, 0, chars, 0, 128);
			} else if (rn < 66) {
				System.arraycopy(chars2, 0, chars, 0, 128);
			} else {
				// Copied like the others, so a later pass's copy never writes into chars3.
				System.arraycopy(chars3, 0, chars, 0, 128);
			}
			if (reps == 0) {
				// The first pass uses cells of w/32 pixels. A width of 640 gives 20-pixel cells
				// over a 32-column image, and each later pass doubles the cell size: 40, then 80.
				chopPercentage = w/Math.pow(2, 5);
			} else {
				chopPercentage *= 2;
			}
			final double w2 = (w/chopPercentage);
			final double h2 = (h/chopPercentage);

			// The shrunk image has one pixel per cell, so each of its pixels decides one glyph.
			final Bitmap image16 = Bitmap.createScaledBitmap(bitmap, (int) w2, (int) h2, false);

			final Paint p = ImageProcessing.paintFromBlendMode(PorterDuff.Mode.SRC);
				
			for (int y=0; y<h2-1; y++) {
				for (int x=0; x<w2-1; x++) {

					final int xx = (int) KMath.clamp(x, 0, (int)(w-1));
					final int yy = (int) KMath.clamp(y, 0, (int)(h-1));
	            	    
					final int col = image16.getPixel(xx,yy);
					// Maps red values 0 to 255 onto groups 0 to 7: red 200 gives 6.25, which
					// selects group 6.
					final int index = (int)((Color.red(col) / 256.0) * 8);
					final Point point = new Point((int)(xx*chopPercentage),(int)(yy*chopPercentage - chopPercentage));
					p.setColor(col);
					final byte[] character = new byte[16];
					// Copies the selected 16-flag group out of the 128-flag set.
					System.arraycopy(chars, (index*16), character, 0, 16);
					ImageProcessing.draw4x4Char(character, point, chopPercentage, chopPercentage, newC, p);
				}
			}			
		}
		c.drawBitmap(newBmp, RectMake(0, 0, w, h), RectMake(0, 0, w, h), paintFromBlendMode(PorterDuff.Mode.SRC));
	}
	
	/**
	 * Draws a 4x4 bit pattern as filled rectangles inside a w by h cell at p. character holds four
	 * flags per row, so flag i+4j is column i of row j.
	 */
	public static void draw4x4Char(final byte[] character, final Point p, final double w, final double h, final Canvas c, final Paint paint) {
		final double dx = w/4.0;
		final double dy = h/4.0;
	
		for (double i=0; i<4; i++) {
			for (double j=0; j<4; j++) {
				// For a 20-pixel cell, flag 9 is column 1 of row 2 and is drawn at p.x+5, p.y+10.
				if (character[(int)(i+(4.0*j))] != 0) {
					// Rounding the size up with ceil keeps fractional cell sizes from leaving gaps
					// between neighbouring rectangles.
					c.drawRect(RectMake(Math.floor(p.x+(dx*i)), Math.floor(p.y+(dy*j)), Math.ceil((w/4.0)), Math.ceil((h/4.0))), paint);
				}
			}
		}
	}
	
	/**
	 * Covers the image with rows of triangles of equal sides, each filled with a colour sampled
	 * near its centre and blended with one random mode, so the image becomes a triangle mosaic.
	 */
	public static void triBomb(final Canvas c, final Bitmap bitmap, final int stride) {
		final float w = bitmap.getWidth();
		final float h = bitmap.getHeight();

		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, (int) w, (int) h, false);
		final Canvas newC = new Canvas(newBmp);

		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);
		
		// Side length between about w/28 and w/8, truncated to whole pixels.
		final float tw = ((int) KMath.randRange(w/27.77, w/8.11));
		
		// The height of a triangle with equal sides: a side of 40 gives 34.64.
		final float th = (float)((tw*Math.sqrt(3))/2f);
		final Paint p = randomBlendModePaint();
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setAntiAlias(true);
		// Starting one side left of zero lets the shifted rows still cover the left edge.
		for(int i=(int)-tw; i<=w; i+=tw) {
		    int row = 0;
		    // j is an int, so j += th truncates every step: 0, 34, 68, 103 for a height of 34.64.
		    for(int j=0; j<=h; j+=th) {    
		    	final float x;
		    	// Odd rows are shifted right by half a side, so the triangles of neighbouring rows
		    	// interlock.
		    	if(row%2 == 0) {
		    		x = i;
		    	}
		    	else {
		    		x = i + (tw/2f);
		    	}
		    	
		    	int xx;
		    	int yy;
		    	if (x < 0) {
		    		xx = 0;
		    		yy = (int) (j + (th / 2));
		    	} else if (x < w) {
		    		xx = (int) x; 
		    		yy = (int) (j + (th / 2));
		    	} else {
		    		xx = (int) (w-1);
		    		yy = (int) (j + (th / 2));
		    	}

				xx = Math.max(xx, 1);
				yy = Math.max(yy, 1);
				xx = Math.min(xx, (int) (w-1));
				yy = Math.min(yy, (int) (h-1));
					
				// The loop allows j to equal h, so it is pulled back to the last row before
				// drawing.
				j = Math.min(j, (int) (h-1));
				
		    	final int col = bitmap.getPixel(xx, yy);
		    	
		    	p.setColor(col);

		    	// This triangle has its flat side at j and its apex below, at the row's bottom.
		    	final Path path = new Path();
		    	path.moveTo(xx, j);
		    	path.lineTo(xx + tw, j);
		    	path.lineTo(xx + (tw/2f), j + th);
		    	path.lineTo(xx, j);
		    	path.close();
		    	newC.drawPath(path, p);

		    	
		    	// The second triangle's colour comes from half a side further right, near its own
		    	// centre.
		    	if(x + (tw/2f) < 0) {
		    		xx = 0;
		    		yy = (int) (j + th / 2f);
		    	} else if (x + (tw/2f) < w) {
		    		xx = (int) (x + (tw/2f));
		    		yy = (int) (j + th / 2f);
		    	} else {
		    		xx = ((int) w)-1;
		    		yy = (int) (j + th / 2f);
		    	}

				xx = Math.max(xx, 1);
				yy = Math.max(yy, 1);
				xx = Math.min(xx, (int) (w-1));
				yy = Math.min(yy, (int) (h-1));
					
				j = Math.min(j, (int) (h-1));
		    	
				final int col1 = bitmap.getPixel(xx, yy);
				p.setColor(col1);
			
		    	// Points upward between two downward triangles and fills the gap they leave.
		    	final Path path2 = new Path();
		    	path2.moveTo(x+(tw/2f), j+th);
		    	path2.lineTo(x+tw, j);
		    	path2.lineTo(x+tw+(tw/2f), j+th);
		    	path2.lineTo(x+(tw/2f), j+th);
		    	path2.close();
		    	newC.drawPath(path2, p);

				row++;
		    }
		}
		c.drawBitmap(newBmp, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);
	}

	// vortron - select random points and nearest bitmap value (voronoi tesselation) 
	public static void vortron(final Canvas c, final Bitmap bitmap, final int stride) {
		// Picks 20 random seed points and fills each stride-sized block with the colour of the
		// seed nearest to it, giving flat cells in the style of a Voronoi diagram.
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, w, h, false);
		final Canvas newC = new Canvas(newBmp);

		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);

		final int pointCount = 20;
		final double[] pts = new double[pointCount*2];

		final Paint p = randomBlendModePaint();
		
		for (int ii=0; ii<pointCount; ii++) {
			pts[ii*2] = KMath.randRange(0,w);
			pts[(ii*2)+1] = KMath.randRange(0,h);
		}
		
		for (int i=0; i<w; i+= stride) {
			for (int j=0; j<h; j+= stride) {

				int closest = 9999999;
				int index = 0;
				for (int n=0; n<pointCount; n++) {
					// Distance is |dx|+|dy|, so the cell borders run at 45 degrees instead of
					// forming curved or straight perpendicular bisectors.
					final int d = (int)(Math.abs(i - pts[n*2]) + Math.abs(j - pts[(n*2)+1]));
			    	// The strict < gives ties to the seed with the lower index.
			    	if (d < closest) {
			    		closest = d;
			    		index = n;
			    	}
				}

				final int newX = (int) pts[index*2];
				final int newY = (int) pts[(index*2)+1];				
				
				final int col = bitmap.getPixel(newX, newY);
	            p.setColor(col);
	            newC.drawRect(RectMake(i, j, stride, stride), p);
				
			}	
		}
		c.drawBitmap(newBmp, RectMake(0, 0, w, h), RectMake(0, 0, w, h), paintFromBlendMode(PorterDuff.Mode.SRC));
	}

	/**
	 * Uses the same seeds and block filling as vortron but a different score for each seed. The
	 * block takes the colour of the lowest-scoring seed, and ties go to the lower index.
	 */
	public static void glassdagger(final Canvas c, final Bitmap bitmap, final int stride) {
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, w, h, false);
		final Canvas newC = new Canvas(newBmp);

		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);

		final int pointCount = 20;
		final double[] pts = new double[pointCount*2];

		final Paint p = randomBlendModePaint();
		for (int ii=0; ii<pointCount; ii++) {
			pts[ii*2] = KMath.randRange(0,w);
			pts[(ii*2)+1] = KMath.randRange(0,h);
		}
		
		for (int i=0; i<w; i+= stride) {
			for (int j=0; j<h; j+= stride) {

				int closest = 9999999;
				int index = 0;
				for (int n=0; n<pointCount; n++) {
				    final int d1 = (int) Math.abs(i - pts[n*2]);
				    final int d2 = (int) Math.abs(i - Math.abs(j - pts[(n*2)+1]));
				    // The int cast leaves only -1, 0 or 1 from the cosine of the angle to the
				    // seed. If d2 is smaller than d1, the score becomes d2 instead.
				    int d = (int) Math.cos(Math.atan2(j - pts[(n*2)+1], i - pts[(n*2)]));
				    if (d2<d1) {
				    	d = d2;
				    }
					if (d < closest) {
						closest = d;
						index = n;
					}
				}

				final int newX = (int) pts[index*2];
				final int newY = (int) pts[(index*2)+1];				
				
				final int col = bitmap.getPixel(newX, newY);
				
	            p.setColor(col);
	            newC.drawRect(RectMake(i, j, stride, stride), p);
				
			}	
		}
		c.drawBitmap(newBmp, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);
	}

	// precog1 - manipulates contents by cosine 
	public static void precog1(final Canvas c, final Bitmap bitmap, final int stride) {
		// Fills each block with the colour of a displaced pixel. The column is shifted by a cosine
		// of the row and the row by a cosine of the column, which makes wavy warps, and the result
		// is drawn in OVERLAY mode.
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, w, h, false);
		final Canvas newC = new Canvas(newBmp);
		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);

		final double phaseX = KMath.randRange(0, KMath.TWO_PI);
		final double phaseY = KMath.randRange(0, KMath.TWO_PI);

		// freqX divides the row, so a larger value gives slower waves across the image.
		final double freqX = KMath.randRange(100, h);
		final double freqY = KMath.randRange(100, w);
		
		final double ampX = KMath.randRange(0, (w/2));
		final double ampY = KMath.randRange(0, (h/2));

		final Paint p = ImageProcessing.paintFromBlendMode(PorterDuff.Mode.OVERLAY);

		for (int i=0; i<w; i+= stride) {
			for (int j=0; j<h; j+= stride) {
				
				int newX = (int)(i+(Math.cos(j/freqX + phaseX) * ampX)); 
				int newY = (int)(j+(Math.cos(i/freqY + phaseY) * ampY));
				// Positions outside the image are reflected back in: i=10 with a shift of -50
				// gives -40, which becomes 40. For a width of 500, 520 becomes 480.
				if (newX < 0) {
					newX = -newX;
				}
				if (newX >= w) {
					newX = w-(newX -  w);
				}
				
				if (newY < 0) {
					newY = -newY;
				}
				if (newY >= h) {
					newY = h-(newY -  h);
				}


				// Reflection still leaves exactly w or h as possible values, since newX = w maps
				// to w. The clamp pulls these back to w-1 and h-1.
				newX = (int) KMath.clamp(newX, 1, w-1);
				newY = (int) KMath.clamp(newY, 1, h-1);
				final int col = bitmap.getPixel(newX, newY);

	            p.setColor(col);

	            newC.drawRect(RectMake(i, j, stride, stride), p);

			}
		}
		c.drawBitmap(newBmp, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);
	}

	// l225 - random mirror mode with triangle-wave displacement
	public static void l225(final Canvas c, final Bitmap bitmap, final int stride) {
		// Warps the image like precog1 but with KMath.tri waves and one of four random mirrorings,
		// then draws the warped copy over the canvas.
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, w, h, false);
		final Canvas newC = new Canvas(newBmp);

		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);

		final double phaseX = KMath.randRange(0, KMath.TWO_PI);
		final double phaseY = KMath.randRange(0, KMath.TWO_PI);

		final double freqX = KMath.randRange(100, h);
		final double freqY = KMath.randRange(100, w);

		final double ampX = KMath.randRange(0, w/2);
		final double ampY = KMath.randRange(0, h/2);

		// Truncation gives modes 0 to 3. Any other value falls to the default and means no
		// mirroring.
		final int mode = (int)  KMath.randRange(0, 4);
		final Paint p = ImageProcessing.paintFromBlendMode(PorterDuff.Mode.SRC);

		for (int ii=0; ii<w; ii+= stride) {
			for (int jj=0; jj<h; jj+= stride) {
				int i = 0;
				int j = 0;
				
				switch(mode) {
				case 0:
					i = ii;
					j = jj;
					break;
				case 1:
					// Mode 1 starts the blocks at the right edge: ii=0 becomes i=w-1, so the block
					// there mostly falls outside the canvas.
					i = w - ii - 1;
					j = jj;
					break;
				case 2:
					i = ii;
					j = h - jj - 1;
					break;
				case 3:
					i = w - ii - 1;
					j = h - jj - 1;
					break;
				default:
					i = ii;
					j = jj;
					break;
				}
				
				int newX = (int)(i+(KMath.tri(j/freqX + phaseX) * ampX)); 
				int newY = (int)(j+(KMath.tri(i/freqY + phaseY) * ampY));
				if (newX < 0) {
					newX = -newX;
				}
				if (newX >= w) {
					newX = w-(newX -  w);
				}
				
				if (newY < 0) {
					newY = -newY;
				}
				if (newY >= h) {
					newY = h-(newY -  h);
				}

				newX = (int) KMath.clamp(newX, 1, w-1);
				newY = (int) KMath.clamp(newY, 1, h-1);
				
				final int col = bitmap.getPixel(newX, newY);

	            p.setColor(col);

	            newC.drawRect(RectMake(i, j, stride, stride), p);
			}
		}
		c.drawBitmap(newBmp, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);
	}

	// fractoid - same displacement as l225, drawn straight onto the canvas
	public static void fractoid(final Canvas c, final Bitmap bitmap, final int stride) {
		// Uses the same displacement and mirroring as l225 but with no working copy. It still
		// samples only from the unchanged source bitmap.
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		final double phaseX = KMath.randRange(0, KMath.TWO_PI);
		final double phaseY = KMath.randRange(0, KMath.TWO_PI);

		final double freqX = KMath.randRange(100, h);
		final double freqY = KMath.randRange(100, w);

		final double ampX = KMath.randRange(0, w/2);
		final double ampY = KMath.randRange(0, h/2);

		final int mode = (int) KMath.randRange(0, 4);
		final Paint p = ImageProcessing.paintFromBlendMode(PorterDuff.Mode.SRC);

		for (int ii=0; ii<w; ii+= stride) {
			for (int jj=0; jj<h; jj+= stride) {
				int i = 0;
				int j = 0;
				switch(mode) {
				case 0:
					i = ii;
					j = jj;
					break;
				case 1:
					i = w - ii - 1;
					j = jj;
					break;
				case 2:
					i = ii;
					j = h - jj - 1;
					break;
				case 3:
					i = w - ii - 1;
					j = h - jj - 1;
					break;
				default:
					i = ii;
					j = jj;
					break;
				}
				
				int newX = (int)(i+(KMath.tri(j/freqX + phaseX) * ampX)); 
				int newY = (int)(j+(KMath.tri(i/freqY + phaseY) * ampY));
				if (newX < 0) {
					newX = -newX;
				}
				if (newX >= w) {
					newX = w-(newX -  w);
				}
				
				if (newY < 0) {
					newY = -newY;
				}
				if (newY >= h) {
					newY = h-(newY -  h);
				}

				newX = (int) KMath.clamp(newX, 1, w-1);
				newY = (int) KMath.clamp(newY, 1, h-1);

				final int col = bitmap.getPixel(newX, newY);

				p.setColor(col);

				// Blocks are drawn straight onto the destination canvas, so nothing is composited
				// afterward.
				c.drawRect(RectMake(i, j, stride, stride), p);
			}	
		}
	}

	// finger-blib - enlarges each block by the red value of its corner pixel
	public static void fingerblib(final Canvas c, final Bitmap bitmap) {
		// Redraws each square block from its top-left corner, scaled up or down by that corner
		// pixel's red value. Later blocks cover the overhang of earlier ones.
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, w, h, false);
		final Canvas newC = new Canvas(newBmp);

		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);

		final double i = (KMath.randRange((h/20),(h/2)));
		for (int x=0; x<w; x+=((int) i)) {
			for (int y=0; y<h; y+=((int) i)) {

				final Rect subRegion = RectMake(x, y, i, i);
				final int rr = Color.red(bitmap.getPixel(x,y));
				final double b = (rr/256.0);
				final double f = 1.66;

				// The scale factor is red/256 + 1/1.66, about 0.60 to 1.60. With a block of 100
				// and red 128, the block is drawn 50+60.24 = 110 pixels wide.
				final Rect newRect = RectMake(x,y, (b*i)+(i/f), (b*i)+(i/f));

				newC.drawBitmap(bitmap, subRegion, newRect, null);
			}	
		}
		c.drawBitmap(newBmp, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);
	}
	// m0t0r - rows stretched horizontally by a randomly drifting scale
	public static void m0t0r(final Canvas c, final Bitmap bitmap) {
		// Splits the image into horizontal strips of equal height and stretches each one
		// horizontally by a scale that drifts randomly from strip to strip.
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, w, h, false);
		final Canvas newC = new Canvas(newBmp);
		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);

		double yPos = 0;

		final double hstep = KMath.randRange((h/100.0),(h/15.0));
		final double scaleRangeLow = KMath.randRange(-0.04,-0.001);
		final double scaleRangeHigh = KMath.randRange(0.001,0.04);
		double scale = 1;
		
		while (yPos < h) {

			// A random walk: each strip changes the previous scale by up to ±0.04, so neighbouring
			// strips differ only a little.
			scale += KMath.randRange(scaleRangeLow,scaleRangeHigh);
				
			final Rect subRegionRect = RectMake(0, yPos, w, hstep);
			// For w=1000 and scale 1.1 the strip covers 50 to 1150. For scale 0.95 it covers -25
			// to 925.
			final Rect newRect = RectMake((((w*scale)-w)/2),yPos, w*scale, hstep);
			newC.drawBitmap(bitmap, subRegionRect, newRect, null);
			yPos += hstep;
		}
		c.drawBitmap(newBmp, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);
	}
	// xex0x
	public static void xex0x(final Canvas c, final Bitmap bitmap) {
		// Splits the image into vertical strips. Each strip is filled with its own left column
		// stretched across it, in DARKEN mode, so only darker pixels replace what is there.
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, w, h, false);
		final Canvas newC = new Canvas(newBmp);

		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);

		double i = 0;
		do {
			final int tmpX; 
			// A draw under 50 out of 100 gives wide strips of w/6 to w/3; otherwise narrow ones of
			// w/20 to w/6.
			if (KMath.randRange(0, 100) < 50) {
				tmpX = (int) (KMath.randRange(w/6,w/3));
			} else {
				tmpX = (int) (KMath.randRange(w/20,w/6));
			}
			// a single pixel column is stretched across the strip
			final Rect cropRect = RectMake(i, 0, 1, h);
			newC.drawBitmap(bitmap, cropRect, RectMake(i, 0, tmpX, h), paintFromBlendMode(PorterDuff.Mode.DARKEN));
			i += tmpX;
		}		
		while (i < w);
		c.drawBitmap(newBmp, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);
	}
	// interfacee
	public static void interfacee(final Canvas c, final Bitmap bitmap) {
		// Clears horizontal stripes on the canvas to fully transparent black, like scan lines;
		// each stripe is half a step tall.
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		final Paint p = ImageProcessing.paintFromBlendMode(PorterDuff.Mode.SRC);
		// A colour of 0 has zero alpha, and SRC mode writes it instead of blending, so the stripe
		// pixels are replaced outright.
		p.setColor(0x00);

		final double step = KMath.randRange(2,h/25);
		// j is an int, so j += step truncates: a step of 7.6 gives rows 0, 7, 14.
		for (int j=0; j<h; j+=step) {
			final Rect r = RectMake(0, j, w, step/2.0);
			c.drawRect(r, p);
		}
	}
	// r2dj2
	public static void r2dj2(final Canvas c, final Bitmap bitmap) {
		// Splits the image into a grid of 4 to 20 columns and rows. Each cell is filled from a
		// source one to three times larger in one direction, which squeezes its content.
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		final double sx = KMath.randRange(4,20);
		final double sy = KMath.randRange(4,20);

		final double xStride = w/sx;
		final double yStride = h/sy;

		for (int i=0; i<w; i+=(int)(xStride)) {
			for (int j=0; j<h;  j+=(int)(yStride)) {

				double ww = xStride;
				double hh = yStride;
				// A coin flip picks which direction grows. A width of 800 with 10 columns gives
				// 80-pixel cells, and a doubled width squeezes 160 source pixels into 80.
				if (KMath.randRange(1,100) < 50) {
					ww = xStride * KMath.randRange(1,3);
				} else {
					hh = yStride * KMath.randRange(1,3);
				}
				final Rect source = RectMake(i, j, ww,hh);	
				final Rect target= RectMake(i, j, xStride,yStride);
				c.drawBitmap(bitmap, source, target, null);
			}	
		}
	}
	/**
	 * Blends seven shrinking, slowly turning copies of the image over a working copy with one
	 * random blend mode, for a tunnel-like echo.
	 */
	public static void brainfeeder(final Canvas c, final Bitmap bitmap) {
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, w, h, false);
		final Canvas newC = new Canvas(newBmp);
		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);

		final double scalerx = KMath.randRange(1,1.211);
		final double scalery = KMath.randRange(1,1.211);

		double scalex = 1;
		double scaley = 1;
		
		double theta = 0;
		final double dtheta = KMath.randRange(-0.05,0.05);

		final Paint p = randomBlendModePaint();

		final int rep = 7;
		
		final double scaleChange = 0.9;
		double scale = 1;
		for (int i=0; i<rep; i++) {
			// The copies shrink to 0.9, 0.81 and so on, down to about 0.48 on the seventh pass.
			scale = scale * scaleChange;
			theta += dtheta;
			scalex *= scalerx;
			scaley *= scalery;
			
			final double d = (w - (w * scalex))/2.0;
			final double d1 = (h - (h * scaley))/2.0;
			
			final Matrix matrix = new Matrix();
			matrix.setScale((float)scale, (float)scale);
			// postRotate keeps the scale set just above, so the slice is scaled, then rotated.
			matrix.postRotate((float)(180.0 * theta/3.14159265), w/2, h/2);
			// theta grows by up to ±0.05 radians per pass, so the last copy turns by up to about
			// 20 degrees around the image centre.
			final Bitmap slice = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);

			newC.drawBitmap(slice, RectMake(0, 0, w, h), RectMake(0, 0, w, h), p);		
		}
		c.drawBitmap(newBmp, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);
	}

	// bunker
	public static void bunker(final Canvas c, final Bitmap bitmap) {
		// Magnifies the centre in tiles. Each grid block's source is pulled toward the centre by
		// the random x and y scales and then drawn back at full block size, leaving seams between
		// tiles.
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		
		final int yCount = (int) KMath.randRange(1,10);
		final int xCount = (int) KMath.randRange(1,10);

		final double xScale = KMath.randRange(1.0,3.0);
		final double yScale = KMath.randRange(1.0,3.0);
		
		// Each of xCount and yCount is from 1 up, so a count of 1 turns the whole width or height
		// into one block.
		final double blockW = (double) w / xCount;
		final double blockH = (double) h / yCount;

		final double cx = (w/2.0) - (blockW / 2.0);
		final double cy = (h/2.0) - (blockH / 2.0);
		
		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, w, h, false);
		final Canvas newC = new Canvas(newBmp);
		
		for (double j=0; j < yCount; j++) {
			for (double i=0; i < xCount; i++) {
				final double xPos = i * blockW;
				final double yPos = j * blockH;

				final double vx = cx - xPos;
				final double vy = cy - yPos;
				
				// Trace with w=900, three columns and xScale 2: blockW is 300 and cx is 300, so
				// the sources start at 150, 300 and 450 and overlap, and their content grows on
				// screen.
				final double xPosShifted = cx - (vx / xScale);
				final double yPosShifted = cy - (vy / yScale);
				
				final Rect sourceRect = RectMake(xPosShifted, yPosShifted, blockW, blockH);
				// The extra pixel covers gaps that truncating fractional block edges would
				// otherwise leave.
				final Rect destRect = RectMake(xPos, yPos, blockW + 1, blockH + 1);
				
				newC.drawBitmap(bitmap, sourceRect, destRect, null);
			}
		}
		c.drawBitmap(newBmp, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);
	}

	// agency - stretches a single random row downwards
	public static void agency(final Canvas c, final Bitmap bitmap) {
		// Stretches one randomly chosen row of pixels down over the rows below it, as far as a
		// random lower row.
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		final int t = (int) KMath.randRange(0, h);
		final int b = (int) KMath.randRange(t, h);
		final Rect srcRect = new Rect(0, t, w, t + 1);
		// b is at least t, and when they are equal the target has no height, so nothing is drawn.
		final Rect dstRect = new Rect(0, t, w, b);
		
		c.drawBitmap(bitmap, srcRect, dstRect, null);
	}
	/**
	 * Copies five random rectangles of the source onto random rectangles of the working copy. Each
	 * copy is scaled to its target and replaces the pixels there, and the result is drawn over the
	 * canvas.
	 */
	public static void graboid(final Canvas c, final Bitmap bitmap) {
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, w, h, false);
		final Canvas newC = new Canvas(newBmp);

		newC.drawBitmap(bitmap, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);

		for (int i=0; i<5; i++) {
			// Position and size are each random up to the full width and height, so a rectangle
			// can reach past the bitmap's edge.
			final Rect srcRect = RectMake((int) KMath.randRange(0,w), (int) KMath.randRange(0,h), (int) KMath.randRange(0,w), (int) KMath.randRange(0,h));
			final Rect dstRect = RectMake((int) KMath.randRange(0,w), (int) KMath.randRange(0,h), (int) KMath.randRange(0,w), (int) KMath.randRange(0,h));
			newC.drawBitmap(bitmap, srcRect, dstRect, paintFromBlendMode(PorterDuff.Mode.SRC));
		}
		c.drawBitmap(newBmp, RectMake(0, 0, w, h), RectMake(0, 0, w, h), null);
	}

	/**
	 * Returns a new Paint with the given Porter-Duff mode, so callers can set its colour without
	 * touching any other paint.
	 */
	public static Paint paintFromBlendMode(final PorterDuff.Mode mode) {
		final Xfermode mMode = new PorterDuffXfermode(mode);
		final Paint mPaint = new Paint();
		mPaint.setXfermode(mMode);
		return mPaint;
	}

	public static Paint randomBlendModePaint() {
		Xfermode mMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
		// Truncation picks one of six modes, 0 to 5. Any other value keeps the SRC mode set above.
		final int blendMode = (int) KMath.randRange(0, 6);
		switch(blendMode) {
		case 0:
			mMode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
			break;
		case 1:
			mMode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
			break;
		case 2:
			mMode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
			break;
		case 3:
			mMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
			break;
		case 4:
			mMode = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
			break;
		case 5:
			mMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
			break;
		}		
		
		final Paint mPaint = new Paint();
		mPaint.setXfermode(mMode);
		return mPaint;
	}	
}
