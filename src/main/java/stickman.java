/*
 * Plays a scripted Processing animation with a soundtrack: two stick figures run toward each
 * other, a tree falls, a bonfire burns, a cloud's rain puts it out, and lightning strikes the
 * figures as they run off. Each frame, draw() first advances the sceneScheduler() state machine
 * and then paints the background, ground, trees, logs and fire, both StickMan instances, the
 * cloud, lightning and rain in that order, so later items cover earlier ones. The scheduler and
 * draw() share integer render flags and PVector locations, whose z component serves as a rotation
 * for trees and as a scale for fire and cloud. Moonlander is started in setup() and updated at the
 * top of every frame.
 */
import moonlander.library.Moonlander;

import processing.core.PApplet;
import processing.core.PShape;
import processing.core.PVector;

public class stickman extends PApplet {
	
	int CANVAS_WIDTH = 1000;
	int CANVAS_HEIGHT = 600;
	/**
	 * 600 - (int)30.0 = 570, the top of the green strip drawn by ground(), which recomputes the
	 * same edge from height.
	 */
	int ground_y = CANVAS_HEIGHT - (int)(CANVAS_HEIGHT*0.05f);

	/**
	 * Builds a zigzag from `from` toward `to`, alternating short random jags on even segments with
	 * longer strokes aimed at the target on odd ones. It loops until a point lands within 20 px of
	 * the target or reaches ground_y.
	 */
	public void draw_lightning(PVector from, PVector to) {
	    stroke(255);
	    strokeWeight(8);
	    PVector pt = new PVector(from.x, from.y);
	    PVector next_pt = new PVector(from.x, from.y);
	    boolean disp = false;
	    int segment = 0;
	    while (!disp) {
	        float req_ang;
	        // atan only covers -90..90 degrees, so a target on the left is mirrored as 180 minus
	        // the angle. Example: pt (0,0), to (-10,10) gives atan(1)=45 and a heading of 135,
	        // which points left and down. Equal x values divide by zero, and atan(+Infinity) gives
	        // 90, which still points straight down.
	        if (to.x > pt.x) req_ang = degrees(atan((to.y-pt.y)/(to.x-pt.x)));
	        else req_ang = 180.f - degrees(atan((to.y-pt.y)/(pt.x-to.x)));

	        float angle, length;
	        if (segment%2 == 0) {
	            // With y growing downward, 30..150 degrees keeps each jag heading mostly toward
	            // the ground.
	            angle = random(30, 150);
	            length = random(5, 10);
	        }
	        else {
	            angle = random(req_ang-5, req_ang+5);
	            // Aimed strokes are at least 15 px, and at most the remaining distance or 100 px.
	            length = random(15, min(to.dist(pt), 100));
	        }
	        next_pt.set(pt.x+ length*cos(radians(angle)), pt.y+length*sin(radians(angle)));
	        line(pt.x, pt.y, next_pt.x, next_pt.y);
	        pt.x = next_pt.x;
	        pt.y = next_pt.y;
	        // The ground check also ends the bolt when a target is never reached.
	        if (next_pt.dist(to) < 20 || next_pt.y >= ground_y) disp = true;
	        segment++;
	    }
	    // Clears the stroke settings so that the shapes drawn after the bolt have no outline.
	    strokeWeight(1);
	    noStroke();
	}



	/**
	 * Draws six overlapping ellipses in local coordinates, scaled by loc.z. Their sizes are read
	 * under the current ellipseMode, which the StickMan constructor switches to RADIUS.
	 */
	public void draw_cloud(PVector loc) {
	    noStroke();
	    fill(255);
	    pushMatrix();
	    translate(loc.x, loc.y);
	    scale(loc.z);
	    ellipse(100, 100, 100, 100);
	    ellipse(50, 100, 100, 100);
	    ellipse(150, 100, 100, 100);
	    ellipse(200, 100, 130, 100);
	    ellipse(50, 50, 100, 70);
	    ellipse(150, 50, 130, 70);
	    popMatrix();
	}

	/**
	 * Number of raindrops kept in the two position arrays.
	 */
	int INTENSITY = 100;
	float x_index[];
	float y_index[];
	/**
	 * Cloud x from the latest call; drops that reach the floor respawn relative to it, so the rain
	 * follows the cloud.
	 */
	int relative_mov = 0;
	int init_rain = 0;
	/**
	 * The first call scatters INTENSITY drops between the cloud top and to_hit. Each later call
	 * draws every drop and moves it 10 px down and 1 px right. A drop that reaches to_hit returns
	 * to loc.y at a random x within 250*z of the cloud; at z=0.5 that band is 125 px wide.
	 */
	public void let_it_rain(PVector loc, int to_hit) {
	    relative_mov = (int)loc.x;
	    fill(color(255, 255, 255, 128));
	    if (init_rain == 0) {
	        x_index = new float [INTENSITY];
	        y_index = new float [INTENSITY];
	        for (int i=0; i<INTENSITY; i++) {
	            x_index[i] = random(loc.x, loc.x+250*loc.z);
	            y_index[i] = random(loc.y, to_hit);
	        }
	        init_rain = 1;
	    }
	    for (int i=0; i<INTENSITY; i++) {
	        ellipse(x_index[i], y_index[i], 2, 4);
	        y_index[i] += 10;
	        x_index[i] += 1;
	        if (y_index[i] >= to_hit) {
	           x_index[i] = relative_mov + random(250*loc.z); 
	           y_index[i] = loc.y;
	        }
	    }
	}


	/**
	 * Draws a trunk 120 px tall (3*80/2) upward from loc, rotated by loc.z radians, which the
	 * scheduler uses to topple tree2. It then grows a branch tree from the trunk top with a
	 * 20-degree split.
	 */
	public void tree(PVector loc) {
	    stroke(0);
	    float len = 80;
	    float treeAngle = 20;
	    pushMatrix();
	    float ang = radians(treeAngle);
	    translate(loc.x, loc.y);
	    rotate(loc.z);
	    fill(139, 69, 19);
	    // A negative height makes the rectangle extend upward from the base.
	    rect(-1, 0, 4, -(3*len/2));
	    translate(0, -3*len/2);
	    branch(len, ang);
	    popMatrix();
	}

	public void ground() {
	    fill(124, 252, 0);
	    rect(0, height-height*0.05f, width, height*0.05f);
	}

	/**
	 * Each level scales len by 0.66 and splits into two branches at +ang and -ang. From 80 the
	 * lengths are 52.8, 34.8, 23.0, 15.2, 10.0, 6.6, 4.4 and 2.9, so eight levels draw 2+4+...+256
	 * = 510 rects before 1.9 stops the recursion.
	 */
	public void branch(float len, float ang) {
	    len *= 0.66f; // roughly 2/3 of len
	    if (len > 2) {
	        // push/pop returns to the fork point so that the second branch starts where the first
	        // one did.
	        pushMatrix();
	        rotate(ang);
	        fill(0, 255, 0);
	        rect(0, 0, 2, -len); 
	        translate(0, -len);
	        branch(len, ang);
	        popMatrix();
	        pushMatrix();
	        rotate(-ang);
	        rect(0, 0, 2, -len); 
	        translate(0, -len);
	        branch(len, ang);
	        popMatrix();
	    }
	}


	/**
	 * A random curveTightness on each call changes the outline every frame, which makes the flame
	 * flicker. loc.z scales the shape.
	 */
	public void fire(PVector loc) {
	    pushMatrix();
	    translate(loc.x, loc.y);
	    scale(loc.z);
	    curveTightness(random(3));
	    noStroke();
	    fill(255, 215, 0);
	    beginShape();
	    // In a Catmull-Rom curve the first and last curveVertex act only as control points, so the
	    // visible outline runs from (-22,0) to (22,0).
	    curveVertex(0,0);
	    curveVertex(-22, 0);
	    curveVertex(-35, -20);
	    curveVertex(-62, -35);
	    curveVertex(-22, -37);
	    curveVertex(-35, -65);
	    curveVertex(-15, -55);
	    curveVertex(0, -85);
	    curveVertex(15, -55);
	    curveVertex(35, -65);
	    curveVertex(22, -37);
	    curveVertex(62, -35);
	    curveVertex(35, -20);
	    curveVertex(22, 0);
	    curveVertex(0,0);
	    endShape();
	    popMatrix();
	}

	/**
	 * A figure made of a PShape group. Each hand and leg is a two-vertex line, and vertex 1 is
	 * moved every frame from its angle. The *Lim vectors hold the lower (x) and upper (y) swing
	 * bounds in degrees, and the RotVel vectors hold the per-frame step for the left (x) and right
	 * (y) limb.
	 */
	class StickMan {
	    PShape man, head, body, lHand, rHand, lLeg, rLeg;
	    PVector curr_loc = new PVector(0,0);
	    float curr_theta;

	    int hOx = 0, hOy = 30, lOx = 0, lOy = 70;  // local origin for hands and legs
	    float lHa = 135, rHa = 45, lLa = 135, rLa = 45; // left and right hand and leg angles
	    int handLen = 30, legLen = 30;

	    PVector vel = new PVector(0,0,0);
	    PVector handRotVel = new PVector(0,0);
	    PVector legRotVel = new PVector(0,0);
	    PVector lHLim = new PVector(95, 210);
	    PVector rHLim = new PVector(-30, 85);
	    PVector lLLim = new PVector(95, 210);
	    PVector rLLim = new PVector(-30, 85);
	    /**
	     * Scratch vector reused for every limb end point.
	     */
	    PVector v = new PVector(0,0);

	    /**
	     * 1 while heading toward run_targ; update_locs clears it on arrival.
	     */
	    int running;

	    float man_height; // contains height of man when seperated from ground

	    PVector run_targ = new PVector(0,0);

	    StickMan () {      
	        man = createShape(GROUP);
	        ellipseMode(RADIUS);
	        head = createShape(ELLIPSE, -12, 0, 24, 24);
	        body = createShape(LINE, 0, 24, 0, 70);
	        lHand = createShape(); //left hand
	        lHand.beginShape(LINES);
	        lHand.vertex(hOx, hOy);
	        lHand.vertex(hOx+ handLen*cos(radians(lHa)), hOy+ handLen*sin(radians(lHa)));
	        lHand.endShape();

	        rHand = createShape(); //right hand
	        rHand.beginShape(LINES);
	        rHand.vertex(hOx, hOy);
	        rHand.vertex(hOx+ handLen*cos(radians(rHa)), hOy+ handLen*sin(radians(rHa)));
	        rHand.endShape();

	        rLeg = createShape(); //right leg
	        rLeg.beginShape(LINES);
	        rLeg.vertex(lOx, lOy);
	        rLeg.vertex(lOx+ legLen*cos(radians(rLa)), lOy+ legLen*sin(radians(rLa)));
	        rLeg.endShape();

	        lLeg = createShape(); //left leg
	        lLeg.beginShape(LINES);
	        lLeg.vertex(lOx, lOy);
	        lLeg.vertex(lOx+ legLen*cos(radians(lLa)), lOy+ legLen*sin(radians(lLa)));
	        lLeg.endShape();

	        // 70 + 30*sin(135 degrees) is about 91.2: the drop from origin to foot, which callers
	        // subtract from ground_y to stand the figure on the ground.
	        man_height = lOy + legLen*sin(radians(lLa));

	        man.addChild(head);
	        man.addChild(body);
	        man.addChild(lHand);
	        man.addChild(rHand);
	        man.addChild(lLeg);
	        man.addChild(rLeg);
	        running = 0;
	    }

	    /**
	     * Steps the chosen hand angle and bounces it at its limits by flipping the velocity sign
	     * and clamping. Example: lHa=200 with a step of 15 reaches 215 >= 210, is set to 210, and
	     * the step becomes -15.
	     */
	    public void rotateHand(int which) {
	        pushMatrix();
	        translate(curr_loc.x, curr_loc.y);
	        if (which == 0) { //left hand
	            lHa += handRotVel.x; 
	            if (lHa <= lHLim.x || lHa >= lHLim.y) {
	                handRotVel.x = -1*handRotVel.x;
	                lHa = (lHa <= lHLim.x)? lHLim.x: lHLim.y;
	            } 
	            // update point and set as vertex
	            v.x = hOx + handLen*cos(radians(lHa));
	            v.y = hOy + handLen*sin(radians(lHa));
	            lHand.setVertex(1, v); 
	        }
	        else { //right hand 
	            rHa += handRotVel.y;
	            if (rHa <= rHLim.x || rHa >= rHLim.y) {
	                handRotVel.y = -1*handRotVel.y;
	                rHa = (rHa <= rHLim.x)? rHLim.x: rHLim.y;
	            } 
	            v.x = hOx + handLen*cos(radians(rHa));
	            v.y = hOy + handLen*sin(radians(rHa));
	            rHand.setVertex(1, v);
	        }
	        popMatrix();
	    }

	    /**
	     * Same bounce logic as rotateHand, applied to the leg angles and leg limits.
	     */
	    public void rotateLeg(int which) {
	        pushMatrix();
	        translate(curr_loc.x, curr_loc.y);
	        if (which == 0) { //left leg
	            lLa += legRotVel.x; 
	            if (lLa <= lLLim.x || lLa >= lLLim.y) {
	                legRotVel.x = -1*legRotVel.x;
	                lLa = (lLa <= lLLim.x)? lLLim.x: lLLim.y;
	            } 
	            // update point and set as vertex
	            v.x = lOx + legLen*cos(radians(lLa));
	            v.y = lOy + legLen*sin(radians(lLa));
	            lLeg.setVertex(1, v); 
	        }
	        else { //right Leg
	            rLa += legRotVel.y;
	            if (rLa <= rLLim.x || rLa >= rLLim.y) {
	                legRotVel.y = -1*legRotVel.y;
	                rLa = (rLa <= rLLim.x)? rLLim.x: rLLim.y;
	            } 
	            v.x = lOx + legLen*cos(radians(rLa));
	            v.y = lOy + legLen*sin(radians(rLa));
	            rLeg.setVertex(1, v);
	        }
	        popMatrix();
	    }


	    /**
	     * facing 1 sets a right-running pose, and any other value sets a left-running one.
	     * Opposite-signed steps (-4/+4 for hands, -6/+6 for legs) swing each pair of limbs against
	     * each other, and curr_theta tilts the body into the run.
	     */
	    public void set_run_params(float h_speed, float v_speed, int facing, int targ_x, int targ_y) {
	        if (facing == 1) { // right
	            lHa = 65; rHa = 65; lLa = 80; rLa = 80;
	            lHLim.x = -20; lHLim.y = 150;
	            rHLim.x = -20; rHLim.y = 150;
	            lLLim.x = 30; lLLim.y = 130;
	            rLLim.x = 30; rLLim.y = 130;
	            handRotVel.x = -4; handRotVel.y = 4;
	            legRotVel.x = -6; legRotVel.y = 6;
	            curr_theta = 20;
	        }
	        else { //left
	            lHa = 145; rHa = 145; lLa = 120; rLa = 120;
	            lHLim.x = 50; lHLim.y = 220;
	            rHLim.x = 50; rHLim.y = 220;
	            lLLim.x = 70; lLLim.y = 170;
	            rLLim.x = 70; rLLim.y = 170;
	            handRotVel.x = -4; handRotVel.y = 4;
	            legRotVel.x = -6; legRotVel.y = 6;
	            curr_theta = -20;
	        }
	        vel.x = h_speed; vel.y = v_speed;
	        running = 1;
	        run_targ.x = targ_x; run_targ.y = targ_y;
	    }

	    /**
	     * Restores the standing pose and stops all motion, leaving position, target and running
	     * unchanged. The limb vertices catch up on the next update_locs call.
	     */
	    public void resetMan() {
	        lHa = 135; rHa = 45; lLa = 135; rLa = 45; // default living positions
	        curr_theta = 0;
	        vel.set(0, 0, 0);
	        handRotVel.set(0, 0);
	        legRotVel.set(0, 0);
	        lHLim.set(95, 210);
	        rHLim.set(-30, 85);
	        lLLim.set(95, 210);
	        rLLim.set(-30, 85);
	    }


	    /**
	     * Moves every limb and then the body by one step. Arrival counts as being closer to the
	     * target than one step's length; at speed 1 that means within 1 px. With zero velocity the
	     * test dist < 0 never holds.
	     */
	    public void update_locs() {
	        rotateHand(0);rotateHand(1);rotateLeg(1);rotateLeg(0);
	        curr_loc.x += vel.x;
	        curr_loc.y += vel.y;
	        if (curr_loc.dist(run_targ) < vel.mag()) {
	            running = 0;
	            resetMan();
	        }
	            
	    }

	    /**
	     * Each call advances the state by one frame before drawing, so display must run exactly
	     * once per frame to keep speeds in pixels per frame.
	     */
	    public void display() {
	        pushMatrix();
	        update_locs();
	        translate(curr_loc.x, curr_loc.y);
	        rotate(radians(curr_theta));
	        shape(man);
	        popMatrix();
	    }

	}

	Moonlander moonlander;

	StickMan man1;
	StickMan man2;


	public void settings() {
	    size(CANVAS_WIDTH, CANVAS_HEIGHT, P2D);
	}

	public void setup () {
	    frameRate(60);
	    moonlander = Moonlander.initWithSoundtrack(this, "MetalVersion.mp3", 128, 4);
	    moonlander.start();


	    man1 = new StickMan();
	    man2 = new StickMan();
	    // Starts man1 off the right edge and man2 off the left. Both use man1's man_height, which
	    // is equal because the constructors are identical.
	    man1.curr_loc.set(width+20, ground_y-man1.man_height); man1.curr_theta = 0;
	    man2.curr_loc.set(-20, ground_y-man1.man_height); man2.curr_theta = 0;
	}


	int bg_red = 135, bg_green = 206, bg_blue = 250;
	int renderTree2 = 1; 
	int renderFire =0;
	int renderFire2 =0;
	int renderRain =0;
	/**
	 * Index of the current stage for sceneScheduler. No branch handles 10, so the script halts
	 * there.
	 */
	int currSceneStage = 0; // will check the scene stage here    (start scene)
	int prevTimeMarker = 0;
	int renderLightning = 0;

	/**
	 * z is a rotation in radians for the trees and a scale for the fire and the cloud.
	 */
	PVector tree1Loc = new PVector(100, ground_y, 0);
	PVector tree2Loc = new PVector(CANVAS_WIDTH/2, ground_y, 0);
	PVector fireLoc = new PVector(CANVAS_WIDTH/2, ground_y, 0.6f);
	PVector cloudLoc = new PVector(200, 100, 0.5f);

	int woodColor = color(139, 69, 19, 255);
	/**
	 * Floor where raindrops respawn, which the scheduler raises and lowers.
	 */
	int rain_g = ground_y;
	int lightningCount = 0;

	/**
	 * Runs one step of the script each frame. Most stages wait on elapsed millis() since
	 * prevTimeMarker or on a position, then advance currSceneStage. The blocks are plain ifs, so a
	 * stage that advances lets the next stage's test run in the same frame.
	 */
	public void sceneScheduler() {
	    if (currSceneStage == 0) {
	        // trigger a run here, 
	        man1.set_run_params(-1.f, 0.f, 0, width/2+20, (int)(ground_y-man1.man_height));
	        man2.set_run_params(1.f, 0.f, 1, width/2-20, (int)(ground_y-man2.man_height));
	        currSceneStage += 1;
	        println("INITIALIzed", currSceneStage);
	    }

	    // Waits until both runners have arrived, then swings one arm of each at 10 degrees per
	    // frame within the new limits.
	    if (currSceneStage == 1 && man1.running == 0 && man2.running == 0) {
	        prevTimeMarker = millis();
	        man2.lHa = 0; man2.rHa = 0; man2.lHLim.set(-90, 90); man2.handRotVel.set(10, 0);
	        man1.lHa = 180; man1.rHa = 180; man1.rHLim.set(90, 270); man1.handRotVel.set(0, 10);
	        currSceneStage += 1;
	    }

	    if (currSceneStage == 2 && millis()-prevTimeMarker > 6000) {

	        man2.resetMan(); man1.resetMan();
	        //tilting the tree over
	        float progress = (millis()-prevTimeMarker-6000)*0.05f; // 1.8 seconds for 90 degree
	        if (progress <= 90) tree2Loc.z = radians(progress);

	        if (progress >= 150) {
	            currSceneStage += 1;
	            renderTree2 = 0; //hide the fallen tree
	        }   
	    }

	    // Runs once: places both figures leaning beside the fire with set leg angles. Their leg
	    // velocities were zeroed by resetMan, so the pose holds.
	    if (currSceneStage == 3) {
	        //bring em together and start bonfire 
	        man1.curr_loc.set(width/2+90, ground_y-70); man1.curr_theta = 20; 
	        man1.lLa = 135; man1.rLa = 120; man1.rLLim.set(90, 120);

	        man2.curr_loc.set(width/2-90, ground_y-70); man2.curr_theta = -20; 
	        man2.lLa = 60; man2.rLa = 45; man2.lLLim.set(0, 90); 

	        //Fire
	        renderFire = 1;
	        fireLoc.z = 0.9f;

	        currSceneStage += 1;
	        prevTimeMarker = millis();


	    }

	    // After 7.5 s the cloud slides right 1 px per frame from 200 to 400, which takes about 3.3
	    // s at 60 fps.
	    if (currSceneStage == 4 && millis()-prevTimeMarker > 1.5f*5000) {
	        renderRain = 1;
	        cloudLoc.x += 1; // 1 pixel per frame
	        if (cloudLoc.x >= width/2-100) {
	            cloudLoc.x = width/2-100;
	            prevTimeMarker = millis();
	            currSceneStage += 1;
	        }
	    }

	    // The fire scale drops 0.01 per frame from 0.9 to a floor of 0.1. At 2 s renderFire 2
	    // keeps the logs but drops the flame and blackens the wood. From 3 s the figures stand,
	    // and after 4.5 s they run left at speeds 2 and 1.
	    if (currSceneStage == 5) {
	        renderRain = 1;

	        //fire shrinks:
	        fireLoc.z -= 0.01f;
	        if (fireLoc.z <= 0.1f) fireLoc.z = 0.1f;
	        if (millis()-prevTimeMarker > 2*1000) {
	            renderFire = 2;
	            woodColor = color(0, 0, 0, 255);
	            if (millis()-prevTimeMarker > 3*1000) {
	                man1.curr_loc.set(width/2+90, ground_y-man1.man_height); man1.resetMan();
	                man2.curr_loc.set(width/2-90, ground_y-man2.man_height); man2.resetMan();
	            }

	            if (millis()-prevTimeMarker > 4.5f*1000) {
	               currSceneStage = currSceneStage + 1;
	                man1.set_run_params(-2.f, 0.f, 0, 80, (int)(ground_y-man1.man_height));
	                man2.set_run_params(-1.f, 0.f, 0, 120, (int)(ground_y-man2.man_height)); 
	            }
	        }


	    }

	    if (currSceneStage == 6) {
	        cloudLoc.x -= 1; // move the cloud back to the left
	        if (cloudLoc.x <= 20) {
	            cloudLoc.x = 20;
	            prevTimeMarker = millis();
	            currSceneStage += 1;
	        }
	        // Raises the rain floor 200 px above ground_y once the cloud passes x=60 going left.
	        if (cloudLoc.x <= 60) rain_g = ground_y - 200;

	    }


	    // After a 2 s pause the cloud moves right to x=130, then sinks 1 px per frame to
	    // ground_y-300 (270).
	    if (currSceneStage == 7 && millis()-prevTimeMarker > 2*1000) {

	        cloudLoc.x += 1;
	        if (cloudLoc.x >= 60) rain_g = ground_y - 0;
	        if (cloudLoc.x >= 130) {
	            cloudLoc.x = 130;
	            cloudLoc.y += 1;
	            if (cloudLoc.y >= ground_y-300) {
	                cloudLoc.y = ground_y-300;
	                currSceneStage += 1;
	                prevTimeMarker = millis();
	            }
	        }
	    }

	    // Toggles lightning every 0.5 s; lightningCount counts only the switch-ons. The third
	    // strike makes the count 3, which stops the rain and sends both figures running right to
	    // width+30.
	    if (currSceneStage == 8 && millis()-prevTimeMarker > 0.5f*1000) {

	        prevTimeMarker = millis();
	        renderLightning = 1 - renderLightning;
	        lightningCount += renderLightning;
	        if (lightningCount > 2) { 
	            renderRain = 0;
	            prevTimeMarker = millis();
	            currSceneStage += 1;
	            man1.set_run_params(1.5f, 0.f, 1, width+30, (int)(ground_y-man1.man_height));
	            man2.set_run_params(1.5f, 0.f, 1, width+30, (int)(ground_y-man2.man_height));
	        }
	    }
	   
	    // Toggles every 0.4 s while the cloud drifts up and right. Once more than eight strikes
	    // have happened, both figures carry flames. The stage ends when man1 arrives.
	    if (currSceneStage == 9) {
	        if (millis()-prevTimeMarker > 0.4f*1000) {
	            prevTimeMarker = millis();
	            renderLightning = 1 - renderLightning;
	            lightningCount += renderLightning;
	        }
	        if (lightningCount > 8) {
	            renderFire2 = 1;
	            fireLoc.z = 0.5f;
	        }
	        cloudLoc.x += 1; cloudLoc.y-=0.5f;
	        if (cloudLoc.y <= 10) cloudLoc.y = 10;
	        if (man1.running == 0) {
	            renderLightning = 0;
	            currSceneStage += 1;
	        }
	    }
	}

	/**
	 * The scheduler runs before any drawing, so each frame shows the state it has just updated.
	 */
	public void draw () {
	    moonlander.update();
	    moonlander.getIntValue("playback_start");
	    
	    sceneScheduler();
	        
	    background(bg_red, bg_green, bg_blue);

	    ground();
	    tree(tree1Loc);
	    if (renderTree2 == 1) tree(tree2Loc);

	    if (renderFire > 0) {
	        //Put Few logs here
	        pushMatrix();
	        // Fans seven logs around a point 30 px above the ground, at 45, 60, up to 135 degrees,
	        // since each rotation adds to the 30 before it.
	        translate(width/2, ground_y-30);
	        rectMode(CORNER);
	        rotate(radians(30));
	        for (int i=0; i<7; i++) {
	            rotate(radians(15));
	            fill(woodColor);
	            rect(0, 0, 50, 10);
	        }
	        popMatrix();
	        fireLoc.y = ground_y - 20;
	        // renderFire 2 draws only the logs.
	        if (renderFire == 1) fire(fireLoc);
	        
	    }

	    man1.display();
	    man2.display();

	    draw_cloud(cloudLoc);
	    if (renderLightning == 1) {
	        // Bolts aim at each figure's origin, which sits at the top of the figure.
	        draw_lightning(cloudLoc, man2.curr_loc);
	        draw_lightning(cloudLoc, man1.curr_loc);
	    }

	    if (renderRain == 1) {
	        let_it_rain(cloudLoc, rain_g);
	    }

	    if (renderFire2 == 1) {
	        // fireLoc is shared, so its x and y are reset here to each figure's origin every frame
	        // at a scale of 0.5.
	        fireLoc.x = man1.curr_loc.x; fireLoc.y = man1.curr_loc.y;
	        fire(fireLoc);
	        fireLoc.x = man2.curr_loc.x; fireLoc.y = man2.curr_loc.y;
	        fire(fireLoc);   
	    }
	}

	public static void main(String[] args) {
		// Runs the sketch full-screen on a grey backdrop, followed by any command-line arguments.
		String[] processingArgs = { "--present", "--window-color=#666666", "--hide-stop", "stickman" };
		if (args != null) {
			PApplet.main(concat(processingArgs, args));
		} else {
			PApplet.main(processingArgs);
		}
	}
}
