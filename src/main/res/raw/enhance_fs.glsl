varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;

uniform highp vec2 center;
uniform highp vec2 center2;
uniform highp float radius;
uniform highp float scale;
uniform highp float secondDistortion;
uniform highp float aspectRatio;
uniform highp float aspectRatio2;
uniform highp float imageAspectRatioX;
uniform highp float imageAspectRatioY;

// Within radius of the centre, samples nearer the centre to enlarge (scale > 0) or further
// from it to shrink (scale < 0). Distances are measured as fractions of the longer side, and
// across the shape they are divided by its aspect ratio.
highp vec2 bulge(highp vec2 coordinate, highp vec2 shapeCenter, highp float shapeAspectRatio)
{
	highp vec2 offset = coordinate - shapeCenter;
	highp float dist = length(vec2(offset.x * imageAspectRatioX / shapeAspectRatio, offset.y * imageAspectRatioY));
	if (dist < radius) {
		highp float percent = 1.0 - ((radius - dist) / radius) * scale;
		coordinate = shapeCenter + offset * percent * percent;
	}
	return coordinate;
}

void main()
{
	highp vec2 coordinate = bulge(textureCoordinate, center, aspectRatio);
	if (secondDistortion == 1.0) {
		coordinate = bulge(coordinate, center2, aspectRatio2);
	}
	gl_FragColor = texture2D(inputImageTexture, coordinate);
}
