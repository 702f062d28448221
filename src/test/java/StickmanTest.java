/*
 * Runs the stickman sketch once in a real window and checks each stage of its story in order, with
 * later tests relying on the state earlier ones left behind. Test code never touches the sketch
 * directly: onAnimationThread puts a FutureTask on the shared jobs queue, and AfterDraw runs it on
 * the animation thread while the test thread blocks for the result. waitUntil repeats such a check
 * until it holds or its deadline passes. To reach the next stage sooner, tests shift
 * prevTimeMarker back or move the men and cloud to where the next stage expects them.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import processing.core.PApplet;
import processing.core.PShape;
import processing.core.PVector;

// The story runs once, as main starts it; the tests follow it in order, bringing its waits
// forward. Everything that reads or changes the sketch runs on its animation thread, right
// after a draw().
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class StickmanTest {
	/**
	 * A single sketch shared by every test, so each ordered test starts from the stage the
	 * previous one reached.
	 */
	static stickman sketch = new stickman();
	/**
	 * Written by the test thread and drained by the animation thread; LinkedBlockingQueue keeps
	 * that hand-off thread-safe.
	 */
	static LinkedBlockingQueue<FutureTask<?>> jobs = new LinkedBlockingQueue<>();

	/**
	 * Processing calls this draw() after each sketch draw() once it is registered, so queued jobs
	 * see a finished frame.
	 */
	public static class AfterDraw {
		public void draw() {
			FutureTask<?> job;
			while ((job = jobs.poll()) != null) job.run();
		}
	}

	static <T> T onAnimationThread(Callable<T> call) throws Exception {
		FutureTask<T> job = new FutureTask<>(call);
		jobs.add(job);
		// Blocks the test thread until the job has run. If frames stop for 20 seconds this throws
		// a timeout, and an assertion failing inside the job comes back wrapped in an
		// ExecutionException, so either way the test fails.
		return job.get(20, TimeUnit.SECONDS);
	}

	static void run(Runnable change) throws Exception {
		onAnimationThread(() -> { change.run(); return null; });
	}

	static void waitUntil(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds*1000L;
		while (!onAnimationThread(condition)) assertTrue(System.currentTimeMillis() < end, "timed out");
	}

	@BeforeAll
	static void start() throws Exception {
		// Registered before the sketch starts, so jobs are served from the very first frame.
		sketch.registerMethod("draw", new AfterDraw());
		PApplet.runSketch(new String[] { "--present", "--window-color=#666666", "--hide-stop", "stickman" }, sketch);
		// A frame count above one means setup has finished and at least one full frame has drawn;
		// 60 seconds leaves time for the window to open.
		waitUntil(() -> sketch.frameCount > 1, 60);
	}

	@Test
	@Order(1)
	void startAndDrawTheScene() throws Exception {
		run(() -> {
			assertEquals(sketch.color(135, 206, 250), sketch.get(10, 10)); // sky
			assertEquals(sketch.color(124, 252, 0), sketch.get(900, 590)); // ground at the canvas bottom
			assertEquals(sketch.color(139, 69, 19), sketch.get(101, 500)); // trunks of the two trees
			assertEquals(sketch.color(139, 69, 19), sketch.get(501, 500));
			// the men start just off the edges and run in from there
			assertTrue(sketch.man1.curr_loc.x > sketch.width/2+20 && sketch.man1.curr_loc.x <= sketch.width+20);
			// Rearranged, this says man1.x + man2.x == width, so the men mirror each other about
			// the centre: at width 1000, man1 at 1010 puts man2 at -10.
			assertEquals(sketch.width+20 - sketch.man1.curr_loc.x, sketch.man2.curr_loc.x + 20, 0.01);
		});
	}

	@Test
	@Order(2)
	void runInAndMeet() throws Exception {
		float[] start = onAnimationThread(() -> new float[] { sketch.man1.lHa, sketch.man2.lLa });
		waitUntil(() -> sketch.man1.lHa != start[0] && sketch.man2.lLa != start[1], 10); // arms and legs swing
		run(() -> {
			// Puts each man five pixels outside the stopping point asserted below, so the meeting
			// starts without waiting for the whole run.
			sketch.man1.curr_loc.x = sketch.width/2+25;
			sketch.man2.curr_loc.x = sketch.width/2-25;
		});
		waitUntil(() -> sketch.currSceneStage == 2, 10);
		run(() -> {
			assertEquals(sketch.width/2+20, sketch.man1.curr_loc.x, 1);
			assertEquals(sketch.width/2-20, sketch.man2.curr_loc.x, 1);
			for (stickman.StickMan man : new stickman.StickMan[] { sketch.man1, sketch.man2 }) {
				assertEquals(0, man.running);
				assertEquals(0, man.curr_theta);
				assertEquals(135, man.lLa);
				assertEquals(45, man.rLa);
			}
		});
	}

	@Test
	@Order(3)
	void waveThenTheMiddleTreeFalls() throws Exception {
		float[] start = onAnimationThread(() -> new float[] { sketch.man1.rHa, sketch.man2.lHa });
		waitUntil(() -> sketch.man1.rHa != start[0] && sketch.man2.lHa != start[1], 10);
		run(() -> {
			assertTrue(sketch.man1.rHa >= 90 && sketch.man1.rHa <= 270);
			assertTrue(sketch.man2.lHa >= -90 && sketch.man2.lHa <= 90);
			assertEquals(0, sketch.tree2Loc.z);
			// Shifts the stored time marker back by 6000 to bring the next timed step forward.
			sketch.prevTimeMarker -= 6000;
		});
		// tree2Loc.z holds the tree's tilt in radians. The test waits until it passes 80 degrees
		// and the tree stops rendering, then expects it to end within 10 degrees of 90.
		waitUntil(() -> sketch.tree2Loc.z > PApplet.radians(80), 10);
		waitUntil(() -> sketch.renderTree2 == 0, 10);
		run(() -> assertEquals(PApplet.radians(90), sketch.tree2Loc.z, PApplet.radians(10)));
	}

	@Test
	@Order(4)
	void bonfire() throws Exception {
		// The bonfire stage follows the fallen tree by itself, with nothing moved forward.
		waitUntil(() -> sketch.currSceneStage == 4, 10);
		run(() -> {
			assertEquals(1, sketch.renderFire);
			assertEquals(sketch.color(255, 215, 0), sketch.get(sketch.width/2, sketch.ground_y-50)); // flame
			assertEquals(sketch.color(139, 69, 19), sketch.woodColor);
			assertEquals(sketch.width/2+90, sketch.man1.curr_loc.x);
			assertEquals(sketch.width/2-90, sketch.man2.curr_loc.x);
			assertEquals(20, sketch.man1.curr_theta);
			assertEquals(-20, sketch.man2.curr_theta);
		});
	}

	@Test
	@Order(5)
	void rainPutsTheFireOut() throws Exception {
		run(() -> {
			sketch.prevTimeMarker -= 7500;
			sketch.cloudLoc.x = sketch.width/2-105;
		});
		waitUntil(() -> sketch.currSceneStage == 5, 10);
		run(() -> assertEquals(1, sketch.renderRain));
		waitUntil(() -> sketch.currSceneStage == 6, 15);
		run(() -> {
			assertTrue(sketch.fireLoc.z < 0.9f);
			assertEquals(2, sketch.renderFire);
			assertEquals(sketch.color(0, 0, 0), sketch.woodColor);
			assertEquals(sketch.ground_y-sketch.man1.man_height, sketch.man1.curr_loc.y, 0.01); // stood up
			assertEquals(1, sketch.man1.running);
			assertTrue(sketch.man1.vel.x < 0 && sketch.man2.vel.x < 0);
		});
	}

	@Test
	@Order(6)
	void theCloudFollowsWithLightning() throws Exception {
		run(() -> {
			sketch.cloudLoc.x = 25;
			sketch.man1.curr_loc.x = 82;
			sketch.man2.curr_loc.x = 121;
		});
		waitUntil(() -> sketch.currSceneStage == 7, 10);
		run(() -> {
			// At stage 7 the rain's lower end sits 200 above the ground. The time shift and cloud
			// move below then let it reach ground_y.
			assertEquals(sketch.ground_y-200, sketch.rain_g); // rain stops short of the ground
			sketch.prevTimeMarker -= 2000;
			sketch.cloudLoc.x = 58;
		});
		waitUntil(() -> sketch.rain_g == sketch.ground_y, 10);
		run(() -> {
			sketch.cloudLoc.x = 129;
			sketch.cloudLoc.y = sketch.ground_y-303;
		});
		waitUntil(() -> sketch.currSceneStage == 8 && sketch.man1.running == 0 && sketch.man2.running == 0, 10); // over the men
		waitUntil(() -> sketch.renderLightning == 1, 10);
		waitUntil(() -> sketch.currSceneStage == 9, 10);
		run(() -> {
			assertEquals(3, sketch.lightningCount);
			assertEquals(0, sketch.renderRain);
		});
	}

	@Test
	@Order(7)
	void burningRunOff() throws Exception {
		// Allows 20 seconds because the men catch fire after the lightning with nothing moved
		// forward.
		waitUntil(() -> sketch.renderFire2 == 1, 20);
		run(() -> {
			assertTrue(sketch.man1.vel.x > 0 && sketch.man2.vel.x > 0);
			sketch.man1.curr_loc.x = sketch.width+27;
			sketch.man2.curr_loc.x = sketch.width+27;
		});
		waitUntil(() -> sketch.currSceneStage == 10, 10);
		int frame = onAnimationThread(() -> sketch.frameCount);
		// Waits five more frames to check that stage 10 holds: nothing advances, and the men stay
		// near width+30.
		waitUntil(() -> sketch.frameCount > frame+5, 10);
		run(() -> {
			assertEquals(10, sketch.currSceneStage);
			assertEquals(0, sketch.renderLightning);
			assertEquals(1, sketch.renderFire2);
			assertTrue(sketch.cloudLoc.y < sketch.ground_y-300);
			assertEquals(sketch.width+30, sketch.man1.curr_loc.x, 1);
		});
	}

	@Test
	@Order(8)
	void soundtrackAndSync() throws Exception {
		// src/test/resources/data/syncdata.rocket: playback_start rises linearly, one a row
		int[] start = onAnimationThread(() -> new int[] { sketch.moonlander.getIntValue("playback_start"), sketch.millis() });
		assertTrue(start[0] > 0);
		waitUntil(() -> sketch.millis()-start[1] > 3000, 10);
		run(() -> {
			// Uses the same formula as Moonlander's rows_per_second, with 128 beats a minute and 4
			// rows a beat, about 8.53 rows a second. After 3000 ms that is about 25.6 rows. The
			// tolerance of 2 covers getIntValue truncating to int and the gap between the two
			// millis() reads.
			float rows = (sketch.millis()-start[1]) / 1000.f * 128 / 60 * 4;
			assertEquals(start[0] + rows, sketch.moonlander.getIntValue("playback_start"), 2);
		});
	}

	@Test
	void limbsSwingBackAtTheirLimitsFacingRightAndLeft() throws Exception {
		run(() -> {
			for (int facing = 0; facing < 2; facing++) {
				stickman.StickMan man = sketch.new StickMan();
				man.set_run_params(1, 0, facing, 0, 0);
				// Facing 1 leans the man forward by 20 degrees and facing 0 by -20.
				assertEquals(facing == 1 ? 20 : -20, man.curr_theta);
				float[] min = { 999, 999, 999, 999 }, max = { -999, -999, -999, -999 };
				// Two hundred steps must carry each swinging angle to both of its limits: the
				// recorded minimum and maximum have to equal lim.x and lim.y exactly, neither
				// short of them nor beyond.
				for (int i = 0; i < 200; i++) {
					man.rotateHand(0); man.rotateHand(1); man.rotateLeg(0); man.rotateLeg(1);
					float[] angles = { man.lHa, man.rHa, man.lLa, man.rLa };
					for (int j = 0; j < 4; j++) {
						min[j] = Math.min(min[j], angles[j]);
						max[j] = Math.max(max[j], angles[j]);
					}
				}
				PVector[] limits = { man.lHLim, man.rHLim, man.lLLim, man.rLLim };
				PShape[] limbs = { man.lHand, man.rHand, man.lLeg, man.rLeg };
				float[] angles = { man.lHa, man.rHa, man.lLa, man.rLa };
				for (int j = 0; j < 4; j++) {
					assertEquals(limits[j].x, min[j]);
					assertEquals(limits[j].y, max[j]);
					// Vertex 1 of each limb shape is its free end, placed at the limb's pivot y
					// plus its length times the sine of its angle.
					assertEquals((j < 2 ? man.hOy : man.lOy) + (j < 2 ? man.handLen : man.legLen)*PApplet.sin(PApplet.radians(angles[j])), limbs[j].getVertex(1).y, 0.01);
				}
			}
		});
	}

	@Test
	void runEndsAtItsTargetInTheStandingPose() throws Exception {
		run(() -> {
			stickman.StickMan man = sketch.new StickMan();
			man.curr_loc.set(100, 300);
			man.set_run_params(-2, 0, 0, 90, 300);
			// Starting at x 100 with target 90, four updates leave the man still running. The next
			// two must stop him exactly on 90 and reset his lean, limb angles and swing limits to
			// the standing pose.
			for (int i = 0; i < 4; i++) man.update_locs();
			assertEquals(1, man.running);
			man.update_locs();
			man.update_locs();
			assertEquals(0, man.running);
			assertEquals(90, man.curr_loc.x);
			assertEquals(0, man.curr_theta);
			assertArrayEquals(new float[] { 135, 45, 135, 45 }, new float[] { man.lHa, man.rHa, man.lLa, man.rLa });
			assertEquals(new PVector(95, 210), man.lHLim);
			assertEquals(new PVector(-30, 85), man.rLLim);
		});
	}
}
