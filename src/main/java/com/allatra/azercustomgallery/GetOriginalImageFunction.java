package com.allatra.azercustomgallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes a downscaled, EXIF-rotated JPEG copy of the image, cached by path and size. The result is
 * reported through an ORIGINAL_PATH status event, not the return value.
 */
public class GetOriginalImageFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

        String imagePath = null;
        String imageResult = "";

        try {
        	// Unreadable arguments keep their defaults: a null path and a size of 0.
        	imagePath = args[0].getAsString();
        } catch (Exception e) {
		} catch (Error e) {
	    }

        int imageWidth = 0;
        try {
			imageWidth = args[1].getAsInt();
        } catch (Exception e) {
		} catch (Error e) {
	    }

        int imageHeight = 0;
        try {
			imageHeight = args[2].getAsInt();
        } catch (Exception e) {
		} catch (Error e) {
	    }

        if(imagePath != null)
        {
        	// The cache name holds the requested size and the whole path, so equal file names in
        	// different folders, or another size, each get their own cached file.
            File outputFile = null;
            String fileName = "makro_kind_" + imageWidth + "x" + imageHeight + imagePath.replace("/", "_");

        	try {
        		outputFile = AzrCustomGalleryExtension.context.getTemporaryImageFile(null, fileName);
            } catch (Exception e) {
            } catch (Error e) {
            }

        	long startTime = System.currentTimeMillis();

        	boolean isImageCreated = false;

			// An existing cached file is reused without decoding again.
			if(outputFile.exists())
			{
				imageResult = outputFile.getAbsolutePath();
			}
			else
			{
				// The memory budget is width*height*4 bytes, one ARGB pixel each, e.g. 1000x800
				// gives 3,200,000.
				isImageCreated = decodeFileWithMemLimit(imagePath, outputFile, imageWidth * imageHeight * 4);

				Log.i("AZER", "created time:" + (System.currentTimeMillis() - startTime));

				try {
					if(isImageCreated) {
						imageResult = outputFile.getAbsolutePath();
					} else {
						// If decoding or writing fails, the original path is reported instead.
						imageResult = imagePath;
					}
                } catch (Exception e) {
				} catch (Error e) {
			    }
			}
        }

        // Sent even when no path was given, with "" as the result.
        AzrCustomGalleryExtension.context.dispatchStatusEventAsync("ORIGINAL_PATH", imageResult);
		return null;
	}

	private Boolean decodeFileWithMemLimit(String imagePath, File outputFile, int size) {
	        // Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(imagePath, o);
	         Log.i("AZR", "memorylimit:" + size);
	        // Find the correct scale value. It should be the power of 2.
	        int scale = 1;
	        // Doubles the sample size until the decoded size fits. For 4000x3000 and a 3,200,000
	        // budget: scale 1 needs 48M and scale 2 needs 12M, but scale 4 needs 3M, so 4 is used.
	        while ((o.outWidth / scale) * o.outHeight / scale * 4 > size) {
	            scale *= 2;
	        }
	        Log.i("AZER", "sampleSize:" + scale);
	        // Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();

	        o2.inJustDecodeBounds = false;
	        o2.inSampleSize = scale;

	        Bitmap bm = BitmapFactory.decodeFile(imagePath, o2);
	        if (bm == null) {
	        	return false;
	        }
	        // A matrix is returned even for normal orientation, so the bitmap is re-created
	        // whenever EXIF reads; it is null only when reading fails.
	        Matrix orientatedMatrix = getOrientedFromPath(imagePath);
	        Bitmap orientatedBM = null;
	        if(orientatedMatrix != null) {
	        	orientatedBM = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), orientatedMatrix, true);
	        }

	        boolean written = false;
	        if (orientatedBM != null) {
	        	try (OutputStream fOut = new FileOutputStream(outputFile)) {
					orientatedBM.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.flush();
					written = true;
                } catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
			    }
	        } else {
	        	try (OutputStream fOut = new FileOutputStream(outputFile)) {
					bm.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.flush();
					written = true;
                } catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
			    }
	        }

			try {
				if (orientatedBM != null) {
					orientatedBM.recycle();
		      }
          } catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
		    }

			try {
				if (bm != null) {
					bm.recycle();
		      }
          } catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
		    }

        // Returns true only when the file was written; a partly written one is removed so that it is
        // not reused as the cached copy.
        if (!written) outputFile.delete();
        return written;
	}

    /**
     * Builds a rotation from the EXIF orientation; flipped and unknown values leave an identity
     * matrix.
     */
    private Matrix getOrientedFromPath(String filePath) {
    	Matrix matrix = null;
    	try {
			ExifInterface ei = new ExifInterface(filePath);

			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			matrix = new Matrix();
			  switch(orientation) {

			  case ExifInterface.ORIENTATION_NORMAL:
			      break;
			    case ExifInterface.ORIENTATION_ROTATE_90:
			      matrix.preRotate(90);
			      break;
			    case ExifInterface.ORIENTATION_ROTATE_180:
			      matrix.preRotate(180);
			      break;
			    case ExifInterface.ORIENTATION_ROTATE_270:
			      matrix.preRotate(270);
			      break;
			    default:
		    }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }


    	return matrix;
	 }
}
