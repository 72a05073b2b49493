package au.com.brivabex.enhancebooth.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The placed shapes, handed from PlaceShapeActivity to ResizeActivity as an intent extra. Centres
 * are fractions of the displayed image, the radius a fraction of its longer side.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum EnhanceType { OVAL, CIRCLE }

	private float radius;
	private List<Sizer> sizerList = new ArrayList<Sizer>();

	public float getRadius() {
		return radius;
	}

	public void setRadius(float newRadius) {
		radius = newRadius;
	}

	public void addSizer(Sizer sizer) {
		sizerList.add(sizer);
	}

	public List<Sizer> getSizerList() {
		return sizerList;
	}

	public static class Sizer implements Serializable {

		private static final long serialVersionUID = 1L;

		public float percentageX;
		public float percentageY;
		public EnhanceType type;

		public Sizer(float newPercentageX, float newPercentageY, EnhanceType newType) {
			percentageX = newPercentageX;
			percentageY = newPercentageY;
			type = newType;
		}

		/**
		 * The shape's width over its height: the teardrop is narrower than it is tall.
		 */
		public float getAspectRatio() {
			return type == EnhanceType.OVAL ? 0.75f : 1f;
		}
	}
}
