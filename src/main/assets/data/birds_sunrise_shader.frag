#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
// Screen size in pixels, the sun's centre in 0..1 screen units and the glow's reach.
uniform vec2 resolution;
uniform vec2 glowCoord;
uniform float glowRadius;

void main()
{
	vec4 color = v_color * texture2D(u_texture, v_texCoords);
	float glow = 1.0 - smoothstep(0.0, glowRadius, distance(gl_FragCoord.xy / resolution, glowCoord));
	gl_FragColor = vec4(mix(color.rgb, vec3(1.0, 0.9, 0.6), 0.5 * glow), color.a);
}
