/*
 * Parses each scene's .pack file from the assets folder with libGDX's TextureAtlasData, then
 * checks that its first page image exists and that every region the scenes ask for is listed. It
 * runs on the plain JUnit runner and reads files by a path relative to the working directory,
 * which must be the module root.
 */
package by.briretor.paperama.illustration;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;

import java.io.File;

import org.junit.Test;

/**
 * Every region and frame index the scenes ask their atlases for, found by libGDX's atlas parser.
 */
public class AtlasesTest {

	/**
	 * Regions are written as name or name:index; without an index any region of that name matches,
	 * and an index that isn't a number makes parseInt throw.
	 */
	private static void assertRegions(String atlas, String... regions) {
		File dir = new File("src/main/assets/data");
		// The false leaves texture coordinates unflipped; only the parsed description is used, and
		// no texture is loaded.
		TextureAtlasData data = new TextureAtlasData(new FileHandle(new File(dir, atlas + ".pack")), new FileHandle(dir), false);
		assertTrue(data.getPages().first().textureFile.exists());
		for (String region : regions) {
			String[] nameIndex = region.split(":");
			boolean found = false;
			for (TextureAtlasData.Region r : data.getRegions()) {
				found |= r.name.equals(nameIndex[0]) && (nameIndex.length == 1 || r.index == Integer.parseInt(nameIndex[1]));
			}
			assertTrue(atlas + " " + region, found);
		}
	}

	/**
	 * Frame indices run from 1: frames("fox_frame", 6) gives fox_frame:1 to fox_frame:6.
	 */
	private static String[] frames(String name, int count) {
		String[] frames = new String[count];
		for (int i = 0; i < count; i++) {
			frames[i] = name + ":" + (i + 1);
		}
		return frames;
	}

	@Test
	public void scenesFindTheirRegions() {
		assertRegions("birds_illustration", "birds_dirt", "birds_ground_pattern", "birds_forest_right_far", "birds_forest_left_far",
				"birds_forest_right_near", "birds_forest_left_near", "birds_tree", "birds_mountains", "birds_sun");
		assertRegions("birds_illustration", frames("birds_frame", 3));
		assertRegions("fox_illustration", "fox_dirt", "fox_background", "fox_tree", "fox_far_trees", "fox_cloud:1", "fox_cloud:2");
		assertRegions("fox_illustration", frames("fox_frame", 6));
		assertRegions("heron_illustration", "heron_dirt", "heron_background", "heron_puddle", "heron_sun", "heron_cloud:1", "heron_cloud:2");
		assertRegions("heron_illustration", frames("heron_grass", 4));
		assertRegions("heron_illustration", frames("heron_frame", 6));
		assertRegions("owl_illustration", "owl_mountains", "owl_tree", "owl_star", "owl_moon");
		assertRegions("owl_illustration", frames("owl_frame", 7));
		assertRegions("dragon", "dragon_close_normal", "dragon_close_pressed");
		assertRegions("dragon", frames("dragon_cover", 20));
	}
}
