varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;

uniform highp float fractionalWidthOfPixel;
uniform highp float aspectRatio;
uniform highp float dotScaling;

// Each grid cell shows one round dot in the colour at the cell's centre, on black.
void main()
{
	highp vec2 cellSize = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);
	highp vec2 cellCenter = (floor(textureCoordinate / cellSize) + 0.5) * cellSize;
	highp float dist = length((textureCoordinate - cellCenter) / cellSize);
	lowp vec4 colour = texture2D(inputImageTexture, cellCenter);
	gl_FragColor = dist <= 0.5 * dotScaling ? colour : vec4(0.0, 0.0, 0.0, colour.a);
}
