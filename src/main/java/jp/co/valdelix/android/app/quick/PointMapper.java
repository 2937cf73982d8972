/*
 * Undoes imageMatrix's rotation and scale for one touch point, which the caller has already
 * untranslated, and leaves the rounded image pixel in mappedX and mappedY.
 */
package jp.co.valdelix.android.app.quick;

class PointMapper {
	private final PhotoDrawView owner;
	float imageWidth;
	float imageHeight;
	float mappedX;
	float mappedY;
	float centerX;
	float centerY;

	PointMapper(PhotoDrawView owner, float imageWidth, float imageHeight) {
		this.owner = owner;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	// maps a view point back into unrotated, unscaled image coordinates
	void mapPoint(double angle, float inputX, float inputY, float scale) {
		centerX = (imageWidth * scale) / 2;
		centerY = (imageHeight * scale) / 2;
		double inputXTmp = inputX - centerX;
		double inputYTmp = inputY - centerY;
		// Negating the angle undoes the view's turn: 90 becomes 270, then -90 after wrapping; the
		// centre is the scaled image's, matching the pivot in updateMatrix.
		if (angle != 0) {
			angle = 360 - angle;
		}

		if (angle < -180) {
			angle += 360;
		} else if (angle > 180) {
			angle -= 360;
		}
		mappedX = Math.round(((Math.cos(Math.toRadians(angle)) * inputXTmp) - (Math.sin(Math.toRadians(angle)) * inputYTmp) + centerX) / scale);
		mappedY = Math.round(((inputXTmp * Math.sin(Math.toRadians(angle)) + (Math.cos(Math.toRadians(angle))) * inputYTmp) + centerY) / scale);
	}
}
