/*
 * Reads three integers from the runtime call, a width, a height and a vertical offset, and passes
 * them with the calling context to openCameraPrev on the shared extension context, returning null
 * to the caller.
 */
package com.allatra.amazoncamera;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class OpenCameraPreviewFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		// Each argument that cannot be read as an int is left at 0.
		int pwidth = 0;
		try {
			pwidth = args[0].getAsInt();
		} catch (IllegalStateException |
				 FRETypeMismatchException |
				 FREInvalidObjectException |
				 FREWrongThreadException e) {
		}


		int pheight = 0;
		try {
			pheight = args[1].getAsInt();
		} catch (IllegalStateException |
				 FRETypeMismatchException |
				 FREInvalidObjectException |
				 FREWrongThreadException e) {
		}

		int py = 0;
		try {
			py = args[2].getAsInt();
		} catch (IllegalStateException |
				FRETypeMismatchException |
				FREInvalidObjectException |
				FREWrongThreadException e) {
		}


		// Goes through the static context from AmazonCameraExtension; the context parameter is
		// only stored by openCameraPrev.
		AmazonCameraExtension.context.openCameraPrev(context, pwidth, pheight, py);

		return null;
	}

}
