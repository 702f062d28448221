/*
 * Stand-in for the Moonlander library, which syncs a Processing sketch with the GNU Rocket
 * sync-tracker. No registry serves it, so this holds only the members that stickman calls:
 * it plays the soundtrack through Minim, moves the sync row on with the clock, and reads the
 * tracks' keys from a saved GNU Rocket project, syncdata.rocket, when the sketch has one.
 * It does not connect to a GNU Rocket editor (localhost:1338): that host program is not rebuilt.
 */
package moonlander.library;

import java.io.InputStream;

import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import processing.core.PApplet;
import processing.data.XML;

public class Moonlander {
	PApplet applet;
	AudioPlayer soundtrack;
	float rows_per_second;
	int start_millis;
	float current_row;
	XML tracks;

	public static Moonlander initWithSoundtrack(PApplet applet, String filename, int beatsPerMinute, int rowsPerBeat) {
		Moonlander moonlander = new Moonlander();
		moonlander.applet = applet;
		moonlander.soundtrack = new Minim(applet).loadFile(filename);
		moonlander.rows_per_second = beatsPerMinute / 60.f * rowsPerBeat;
		return moonlander;
	}

	public void start() {
		InputStream sync_data = applet.createInput("syncdata.rocket");
		if (sync_data != null) tracks = applet.parseXML(PApplet.join(PApplet.loadStrings(sync_data), "\n"));
		if (soundtrack != null) soundtrack.play();
		start_millis = applet.millis();
	}

	public void update() {
		current_row = (applet.millis() - start_millis) / 1000.f * rows_per_second;
	}

	public int getIntValue(String name) {
		if (tracks == null) return 0;
		for (XML track : tracks.getChildren("track")) {
			if (!name.equals(track.getString("name"))) continue;
			XML[] keys = track.getChildren("key");
			if (keys.length == 0) return 0;
			int i = 0;
			while (i+1 < keys.length && keys[i+1].getInt("row") <= current_row) i++;
			float value = keys[i].getFloat("value");
			int row = keys[i].getInt("row");
			// Only linear keys (interpolation 1) are blended; smooth and ramp keys, which GNU
			// Rocket eases, hold like step keys here.
			if (i+1 < keys.length && row <= current_row && keys[i].getInt("interpolation") == 1) {
				value += (keys[i+1].getFloat("value") - value) * (current_row - row) / (keys[i+1].getInt("row") - row);
			}
			return (int)value;
		}
		return 0;
	}
}
