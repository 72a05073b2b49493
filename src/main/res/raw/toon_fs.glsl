varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;

uniform highp float threshold;
uniform highp float quantizationLevels;
uniform highp float texelWidth;
uniform highp float texelHeight;

const highp vec3 luminanceWeight = vec3(0.2125, 0.7154, 0.0721);

highp float luminance(highp vec2 offset)
{
	return dot(texture2D(inputImageTexture, textureCoordinate + offset).rgb, luminanceWeight);
}

// A Sobel edge strength over the neighbouring pixels draws black lines where it passes the
// threshold; elsewhere each colour is rounded to one of quantizationLevels levels.
void main()
{
	highp vec2 dx = vec2(texelWidth, 0.0);
	highp vec2 dy = vec2(0.0, texelHeight);
	highp float topLeft = luminance(-dx - dy);
	highp float top = luminance(-dy);
	highp float topRight = luminance(dx - dy);
	highp float left = luminance(-dx);
	highp float right = luminance(dx);
	highp float bottomLeft = luminance(-dx + dy);
	highp float bottom = luminance(dy);
	highp float bottomRight = luminance(dx + dy);
	highp float horizontal = topRight + 2.0 * right + bottomRight - topLeft - 2.0 * left - bottomLeft;
	highp float vertical = bottomLeft + 2.0 * bottom + bottomRight - topLeft - 2.0 * top - topRight;
	highp float edge = length(vec2(horizontal, vertical));

	lowp vec4 colour = texture2D(inputImageTexture, textureCoordinate);
	highp vec3 quantised = floor(colour.rgb * quantizationLevels + 0.5) / quantizationLevels;
	gl_FragColor = vec4(quantised * (1.0 - step(threshold, edge)), colour.a);
}
