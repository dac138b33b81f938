#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
// 0 draws the sprite as grey paper, 1 in its own colours.
uniform float mixTexColor;

void main()
{
	vec4 color = texture2D(u_texture, v_texCoords);
	vec3 paper = vec3(0.6 + 0.4 * dot(color.rgb, vec3(0.299, 0.587, 0.114)));
	gl_FragColor = v_color * vec4(mix(paper, color.rgb, mixTexColor), color.a);
}
