/*
 * Runs a territory-capture maze on a 34 by 34 grid drawn with M3G. Cells are 0 for free, 1 for
 * wall, 2 for trail and 0x30 for a flood mark. The ball lays a trail across free cells, and when
 * it reaches a wall again the trail becomes wall and every free region holding no peg is filled
 * in. steer moves the ball and does the trail and capture work, update advances timers, enemies,
 * the clock and deaths each frame, and render draws the scene, steps the ball's animation within
 * the window selectClip sets, and finishes each death. The bonus methods drop, collect and destroy
 * six bonuses, and state is shared through static GameState fields and through flags such as
 * dying, transitioning and drawingPath, which one method sets and another acts on.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.MorphingMesh;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Holds the board, the player ball, three kinds of enemies and six droppable bonuses for one
 * level. Several flags set in one method are acted on in another: for example dying is set by
 * steer, update or the check methods and is consumed in render, which then sets transitioning for
 * update.
 */
public abstract class MazeBall {    
	/**
	 * Shared vertex array whose colours are refreshed from colorBytes after setTileColor calls, by
	 * writing 34*34*4 entries from index 0.
	 */
	public static VertexArray vertexArray = null;
    public static byte[] colorBytes = null;    
	/**
	 * Wall-side triangle strips built by buildStrips and drawn with vertexBuffer in render; stays
	 * null until buildStrips has run.
	 */
	private static TriangleStripArray stripIndices = null;
    /**
     * Scratch index array that buildStrips fills before it copies; it must hold four indices for
     * every wall side that faces a free cell or the board edge.
     */
    public static int[] indexBuffer;
    public GameScreen gameScreen;
    
    /**
     * While true, steer ignores all input. Deaths and reset set it, and render clears it in its
     * one-time death cleanup.
     */
    public boolean dirty = true;    
    protected Vector3 pathCache = null;
	protected Mesh floorMesh = null;
    protected Mesh topMesh = null;
    protected VertexBuffer vertexBuffer = null;
    protected Appearance appearance = null;
    protected VertexBuffer normalBuffer = null;
    
    protected SceneNode  ball = null;    
    protected SceneNode  shadowNode = null,
           burstNode = null,
           dustNode = null,
           markerNode = null,
           loseNode = null,
	       trailHitNode = null,
		   trailNode = null,
           deathNode = null;
    /**
     * Five pickup effects, indexed like pickupShown; render raises a shown one 0.5 per frame until
     * it reaches height 20.
     */
    protected SceneNode[] pickupEffects = new SceneNode[5];
    protected SceneNode  crusher = null;
	protected Ball wanderer = null; 
    
    /**
     * Pegs bounce inside ±16 and can cut the trail; rollers kill the ball on contact. Only the
     * first pegCount and rollerCount entries are used.
     */
    protected Ball[] pegs = null, rollers = null;
    
    /**
     * Read at indices 3, 7 and 11 as the ball's x, y and z.
     */
    protected float[] ballMatrix;
    
    /**
     * Per-call displacement picked by chooseWander: one axis is nonzero, with size 0.003 per ms of
     * frame time.
     */
    protected float wanderX, wanderZ;
    
    private int pathCount = 0;
    
    /**
     * cellX and cellY give the grid cell under the ball; lastX and lastY give the cell steer last
     * handled, so the trail logic runs once per cell entered rather than on every frame.
     */
    private int cellX, cellY, lastX, lastY;  
    
    /**
     * Index of the roller playing its catch animation, or -1 for none.
     */
    protected int catchingRoller = -1;
    /**
     * Trail cells in the order the ball entered them, stored as {row, column}; pathCount says how
     * many are valid. 34*34 rows leave room for every cell of the board.
     */
    private int[][] pathTiles = new int[34 * 34][2];
    
    protected int[] palette = {0xEA9941, 0xF6C241, 0xE37FFF, 0x48E0EE,
    0xFFD006, 0xB69BF0, 0xDCBC00, 0x279BDF, 0x939B, 0xD1EC,
    0xFFD406, 0xFC68D7, 0x54D04C, 0xF477FF, 0xFCE300, 0x3F3F7E,
    0xFFF2D2, 0xFF7EF3, 0x9933, 0xE978FF};
    
    /**
     * Number of valid entries in changedTiles.
     */
    private int changedCount = 0;
     
    protected int stepTimer = 0;
	
	protected int pegCount, rollerCount;
    
    /**
     * Inclusive range of pathTiles lit up after a peg hits the trail. Both are -1 when nothing is
     * lit, which puts every trail index outside the range.
     */
    private int highlightStart = -1, 
    			highlightEnd = -1;
    
    protected int holdCount = 0;
	
	protected boolean[] pickupShown = new boolean[5];
	 
    /**
     * Whether bonus i is on the board. By how collectBonuses treats them, 0 slows enemies, 1
     * speeds up the ball's animation, 2 gives a random outcome, 3 adds 1000 points, 4 adds time
     * and 5 adds a life.
     */
    private boolean[] bonusActive = new boolean[6];
    
    protected boolean transitioning;
    
	/**
	 * Tint for the burst effect when an enemy destroys bonus i, indexed like bonusActive.
	 */
	private int[] bonusColors = { 0xFB8ED8, 0xF4FCBA, 0xFF1370,
							 0xF8F77F, 0x17BCFF, 0xFF2929 };
	
	/**
	 * savedX/Y/Z hold the ball's position before the current steer move; velX and velZ are ±10 or
	 * 0, and at most one of them is nonzero; progress is the percent of the board captured in the
	 * current life.
	 */
	private float savedX, savedY, savedZ, velX, velZ,
			  progress = 0.0f;
	
	/**
	 * Board indices (column + row * 34) of the cells filled by the last capture, reused by the
	 * colour flash.
	 */
	private int[] changedTiles = new int[1024];
	
	/**
	 * Starts above 7, so no flash runs before the first capture sets it to 1.
	 */
	private int flashStep = 12;
	
	/**
	 * Milliseconds that bonus 0 and bonus 1 must stay off the board before spawnBonuses drops them
	 * again.
	 */
	protected int boostDropDelay = 0, shrinkDropDelay = 0;
	
	/**
	 * Milliseconds an active boost or shrink has run; each ends once past 7000.
	 */
	int boostTimer = 0, shrinkTimer = 0;
	
	/**
	 * pendingBonus holds points not yet moved into the score; bonusStep is how many points move
	 * per update call.
	 */
	private int pendingBonus = 0, bonusStep = 0;
		
	/**
	 * Milliseconds each bonus has spent off the board; spawnBonuses advances them, and taking or
	 * destroying a bonus sets its timer back to zero.
	 */
	private int timeDropTimer, boostDropTimer, shrinkDropTimer, pointsDropTimer, mysteryDropTimer;
	
	/**
	 * highlightTime counts ms toward the next widening of the highlight; idleTime counts ms the
	 * ball has stood still; rangeMin and rangeMax bound ball.animTime for the clip selectClip
	 * picked.
	 */
	private int highlightTime = 0, idleTime = 0, rangeMin = 0, rangeMax = 0;
	
	/**
	 * drawingPath means a trail is being laid; ballNear is set for the frame a roller touches the
	 * ball; overLimit lets spawnBonuses drop bonus 5; timeUp means the clock ran out and the lose
	 * effect is showing.
	 */
	private boolean drawingPath = false, ballNear = false,
					overLimit = false, timeUp = false;
	
	boolean boostActive = false,
			shrinkActive = false;
	
	/**
	 * A peg has touched the trail and the highlight is spreading along it.
	 */
	private boolean pathHit = false;
	
	/**
	 * Set once per lost life by any death cause; every death check tests it, so one death is
	 * counted only once.
	 */
	boolean dying = false;
	
	/**
	 * Render's one-time death cleanup has run; selectClip(10) clears it for the next death.
	 */
	private boolean layoutDone = false;
	
	protected Transform transform;
    
	/**
	 * The burst effect is playing; render clears this after 1000 ms.
	 */
	private boolean burstActive;

	/**
	 * Per-bonus pickup counters, each capped at 2.
	 */
	private byte[] rewardLevels = new byte[6];
	
    /**
     * Advances one frame of game state using GameState.frameTime in ms and deltaTime. It moves the
     * score bonus, times the effects, moves and collides enemies, runs the clock, spreads a cut in
     * the trail, runs the capture flash and steps the change between lives. Two early returns skip
     * every later step for that frame: one while a trail highlight waits out its 100 ms, one while
     * the camera move is in progress.
     */
    protected void update() 
    {    	
		// Moves pendingBonus into the score in steps of 100 per call above 100 and 10 per call
		// below. Example for 1090: nine calls of 100 leave 190, one more of 100 leaves 90, then
		// nine calls of 10 finish it. At exactly 100 the step from the previous call is kept.
		if (pendingBonus > 100) {
			bonusStep = 100;
		}
		else if (pendingBonus < 100) {
			bonusStep = 10;
		}
		
		if (pendingBonus > 0) 
		{		
			GameState.score += bonusStep;			
			pendingBonus -= bonusStep;
   		} 
		else {      				
			bonusStep = 0;   			
		} 
		
   		// The clip depends on whether this is the stage's last sublevel, (levelIndex + 1) * 5 - 1,
   		// which is 4 for stage 0 and 9 for stage 1. The last sublevel picks clip 11 and the others
   		// pick 6 to 9 by stage. This runs on every frame while goalReached holds.
   		if (GameState.goalReached) {      
			
			if (GameState.subLevel != ((GameState.levelIndex + 1) * 5) - 1) {
				
				switch (GameState.levelIndex) {
					case 0:
						selectClip(6);
						break;
					case 1:
						selectClip(7);
						break;
					case 2:
						selectClip(8);
						break;
					case 3:
						selectClip(9);
						break;		
				}				   								
			}
			else {
				selectClip(11);
			}			
		}

		// Boost only changes the ball's animation rate in render; here it simply expires after
		// 7000 ms.
		if (boostActive) {
			
			boostTimer += GameState.frameTime;
			
			if (boostTimer > 7000) { 				
				boostActive = false;
				boostTimer = 0;
			}			
		}
		
		// Shrink also lasts 7000 ms. On expiry the speeds are multiplied back by the same factor
		// collectBonuses divided them by: 4 for stages 0 and 1, 2 for later stages.
		if (shrinkActive) {
			
			shrinkTimer += GameState.frameTime;
			
			if (shrinkTimer > 7000) { 				
				shrinkActive = false;
				shrinkTimer = 0;
				
				if (GameState.levelIndex < 2) {
					for (int i = 0; i < pegCount; ++i) {
						
						pegs[i].speedX *= 4.0f;
						pegs[i].speedZ *= 4.0f;
					}			
					for (int i = 0; i < rollerCount; ++i) {			
						rollers[i].speedX *= 4.0f;
						rollers[i].speedZ *= 4.0f;
					}				
				}
				else {		
					for (int i = 0; i < pegCount; ++i) {
						
						pegs[i].speedX *= 2.0f;
						pegs[i].speedZ *= 2.0f;
					}			
					for (int i = 0; i < rollerCount; ++i) {			
						rollers[i].speedX *= 2.0f;
						rollers[i].speedZ *= 2.0f;
					}		
				}			
			}			
		}		
        
        // Each peg is kept within ±16 and turned by a roll proportional to the distance it moves
        // this frame.
        for (int i = 0; i < pegCount; ++i) {
    	 
        	pegs[i].keepInBounds(-16, 16, -16, 16);
			
            Ball peg = pegs[i];
        	// The roll angle in radians is speed times deltaTime. It is converted to degrees in
        	// the rotate call below.
        	float angle = (float) Math.sqrt((peg.speedX * peg.speedX) + (peg.speedZ * peg.speedZ)) * GameState.deltaTime;
            
        	Vector3 vector = new Vector3(peg.speedX, 0.0f, peg.speedZ);
        	vector.normalize();       	
        	
        	Vector3 axis = new Vector3(0.0f, 1.0f, 0.0f);
        	
        	// cross product of the movement direction and the up axis
        	float crossX = vector.y * axis.z - vector.z * axis.y;
	    	
        	// With axis (0, 1, 0) and vector.y equal to 0, crossX equals -vector.z, so the peg
        	// turns about the x axis with a sign set by its z direction; x motion only adds to the
        	// size of the angle. Example: speed (3, 4) and deltaTime 0.05 give 0.25 rad, about
        	// 14.3 degrees.
        	peg.rotate((angle * 180.0f) / (float) Math.PI, -crossX, 0.0f, 0.0f ); 
      	          				                                                   
        	pegs[i].collide(pegs);
		} 
		// Rollers are bounded at ±17, one unit wider than pegs, and only while play is live.
		for (int i = 0; i < rollerCount; ++i) {
			 
        	if (!GameState.gameOver && !dying
											 && !GameState.frozen
											 && !GameState.goalReached) {
        		rollers[i].keepInBounds(-17, 17, -17, 17);
        	}		
		}
		
		// Enemy collisions and the roller catch check are skipped only when demo mode has run out
		// of time.
		if (!GameState.demoMode || !timeUp) {
        
	        for (int i = 0; i < pegCount; ++i) {
	        	
	        	pegs[i].collide(pegs);    
			}		
			for (int i = 0; i < rollerCount; ++i) {			
				
	        	// The roller already playing its catch animation (catchingRoller) is excluded, so one
	        	// catch cannot be counted twice.
	        	if (catchingRoller != i) {
	        		
	            	// Rollers bounce off each other only while the ball is alive and no transition
	            	// is running.
	            	if (!ballNear && !dying && !transitioning) {            		
	            		rollers[i].collide(rollers);
	            	}        		
	        		
	        		if (!GameState.gameOver && !GameState.frozen
									  && !GameState.goalReached
									  && !ballNear
									  && !dying
									  && !transitioning) {
	        		
	        			// ballNear is recomputed only while play is live, so no catch can start
	        			// during a death, transition, freeze or level end.
	        			ballNear = isWithinOne(ball, rollers[i]);
	        		}
	        		        		
	        		if (ballNear) {
	            							            								           	                    
						// A catch runs the same death sequence as the other causes. Sound 4 plays
						// only when this makes deathCount exactly 1, the phone vibrates, dying is
						// set, and the death effect is placed at the ball's x and z at height 2.
						GameState.deathCount++;										
					
						if (GameState.soundOn && GameState.deathCount == 1) {					
							GameState.sound.play(4);
						}			
	                	
	                	MainMIDlet.vibrate();				
						dying = true;
				
						deathNode.setPosition(ballMatrix[3], 2.0f, ballMatrix[11]);
				
						GameState.selection = -1;
	
						dirty = true;					
	                                    
	                    // catchingRoller makes render() play this roller's catch animation and then
	                    // call placeRollers().
	                    catchingRoller = i;
	                    ballNear = false;                    
	            	}	            	
	        	}        	        	
	        }
		}
    	
        // The clock runs only during live play, and only after gameScreen reports that the ball
        // has landed.
        if (!GameState.gameOver && !GameState.frozen && !transitioning
        					   && !dying
        					   && !GameState.goalReached 
        					   && gameScreen.landed) {
        
        	GameState.secondTimer += GameState.frameTime;        
            	
       		// Each full second of frame time costs one second of timeLeft, and timeBar is six
       		// units per second, so 20 s becomes 19 s with a bar of 114. The leftover ms are kept
       		// so the seconds do not drift.
       		if (GameState.secondTimer > 1000) {
				
       			GameState.secondTimer -= 1000;
       			
				GameState.timeBar = --GameState.timeLeft * 6;				
				
				// If idleTime is over 1000 at a tick, 10 points are taken when the score is above
				// zero and 1000 ms of idle time are used up.
				if (idleTime > 1000) {					
					idleTime -= 1000;					
					if (GameState.score > 0) {					
						GameState.score -= 10;
					}		
				}        			    			
       		}
			
        	// timeUp guards the time-out so it fires only once. If the ball was already dying,
        	// only the lose effect is placed and dirty is set.
        	if (GameState.timeLeft <= 0 && !timeUp) {            
                              
				timeUp = true;
				
				loseNode.setPosition(ballMatrix[3], ballMatrix[7], ballMatrix[11]);
                
        		if (!dying) {
        			
        			GameState.deathCount++;
				
					if (GameState.soundOn && GameState.deathCount == 1) {
						GameState.sound.play(4);
					}			               	
			
                	MainMIDlet.vibrate();
										
					dying = true;
        		}
            	
				dirty = true;
				
            }        
        }
      
        // Trail cut: the first peg found touching the trail reverses, and the trail cell that
        // matches its grid cell becomes a highlight one cell long.
        if (drawingPath) {
      
            if (!pathHit) {
            
                for (int i = 0; i < pegCount; ++i) {
                                      
                    if (pegs[i].hitsTrail()) {                    
                        
                        pathHit = true;
                        
                        pegs[i].speedX = -pegs[i].speedX;
                        pegs[i].speedZ = -pegs[i].speedZ;                        
                        
                        int px = pegs[i].gridX;
                        int py = pegs[i].gridZ;
                        
                        for (int j = 0; j < pathCount; ++j) {
                            
                            // pathTiles stores the row first, so the peg's gridZ is compared with
                            // index 0 and gridX with index 1. If no trail cell matches, the
                            // highlight stays at -1 while pathHit stays set.
                            if (pathTiles[j][0] == py && pathTiles[j][1] == px) {
                                
                                highlightEnd = j;
                                highlightStart = j;
                                highlightTime = 0;
                                break;
                            }                            
                        }                        
                        break;
                    }                                        
                }                          
            }
            else {
            
                // Every 100 ms the lit range widens by two cells each way. Example: a hit at index
                // 5 gives 5..5, then 3..7, 1..9 and -1..11, after which the start stays below
                // zero. The early return skips the flash and the transition steps until the 100 ms
                // have passed.
                highlightTime += GameState.frameTime;
                
                if (highlightTime < 100) {                    
                    return;
                }
                
                highlightTime = 0;
                
                if (highlightStart > 0) {                    
                    highlightStart -= 2;
                }
                
                highlightEnd += 2;
                
                // Once the highlight reaches the last trail cell the ball dies. pathHit is cleared
                // so the spread stops, and the lit range stays until render's death cleanup resets
                // it.
                if (highlightEnd >= pathCount - 1 && !dying) {
                                    
                    GameState.deathCount++;
				
					if (GameState.soundOn && GameState.deathCount == 1) {
						GameState.sound.play(4);
					}	 
					
                    dying = true;
                     
                	MainMIDlet.vibrate();
                
					deathNode.setPosition(ballMatrix[3], 2.0f, ballMatrix[11]);
                
					GameState.selection = -1;
                                    
					pathHit = false;
                }
            }           
        }
		
		// flashStep counts frames of the capture flash. Steps below 6 paint colour 2, step 6
		// paints colour 1, and at 7 the flash stops.
		if (flashStep < 7) {						
			
			if (flashStep < 6) {				
				for (int i = 0; i < changedCount; ++i) {					
					GameState.setTileColor(changedTiles[i], 2);				
				}			
			}
			else {
				for (int i = 0; i < changedCount; ++i) {					
					GameState.setTileColor(changedTiles[i], 1);
				}			
			}
			
			// Tile colours only show once colorBytes is copied into the vertex array, so every
			// flash frame uploads all 34*34*4 entries again.
			vertexArray.set(0, 34 * 34 * 4, colorBytes);
								
			flashStep++;
		}		
		 		
		// A change between lives first undoes an active shrink, multiplying enemy speeds back by 4
		// in stages 0 and 1 and by 2 in later stages, the same factors the expiry path above uses.
		if (transitioning) {
			
			if (shrinkActive) {				
					shrinkActive = false;
					shrinkTimer = 0;
					
					if (GameState.levelIndex == 0 || GameState.levelIndex == 1) {
						for (int i = 0; i < pegCount; ++i) {
					
							pegs[i].speedX *= 4.0f;
							pegs[i].speedZ *= 4.0f;
						}			
						for (int i = 0; i < rollerCount; ++i) {			
							rollers[i].speedX *= 4.0f;
							rollers[i].speedZ *= 4.0f;
						}				
					}
					else {						
						for (int i = 0; i < pegCount; ++i) {
					
							pegs[i].speedX *= 2.0f;
							pegs[i].speedZ *= 2.0f;
						}			
						for (int i = 0; i < rollerCount; ++i) {			
							rollers[i].speedX *= 2.0f;
							rollers[i].speedZ *= 2.0f;
						}			
					}								
			}					
			
			// gameScreen.distance is used as a three-state flag. At 1 the camera move is still in
			// progress and nothing else happens this frame.
			if (gameScreen.distance == 1.0f) {				
				return;
			}
			
			// At 0, with lives left, progress restarts, the camera switches to phase 7 and
			// distance becomes 1 for the length of the camera move. With no lives left, distance
			// goes straight to 2.
			if (gameScreen.distance == 0.0f) {
									
				if (GameState.lives > 0) {					
					
					progress = 0.0f;
					
					gameScreen.phase = 7;
					gameScreen.applyCamera();
					gameScreen.distance = 1.0f;
				}
				else {					
					gameScreen.distance = 2.0f;
				}										
			}
			else {
				// Any other distance, such as 2, ends the transition and sets distance back to 0.
				// With lives left, the ball is reset and the rollers placed before the camera
				// returns to phase 1; otherwise gameOver is set and phase 3 is shown.
				gameScreen.distance = 0.0f;
				
				transitioning = false;
				
				if (GameState.lives > 0) {																														
					
					reset();
					
					placeRollers();
					
					gameScreen.phase = 1;
					gameScreen.applyCamera();
				}
				else {					
										
					GameState.gameOver = true;
				
					dirty = true;
					
					gameScreen.phase = 3;
					gameScreen.applyCamera();
				}
			}						
		}				
    }
	
	/**
	 * Sets the window [rangeMin, rangeMax] that render keeps ball.animTime inside, for clip
	 * numbers 0, 1, 3, 4 and 6 to 11; any other number leaves the window as it was. Clip 4 also
	 * lifts the ball to height 3 when its cell or any of the eight cells around it is wall, and
	 * clip 10 clears layoutDone so the next death runs its cleanup again.
	 */
	public final void selectClip(int phase) {
		 
		switch (phase) {
			
			case 0:					
				rangeMin = 7601;
				rangeMax = 8600;			
				break;							
			case 1:					
				rangeMin = 0;
				rangeMax = 800;			
				break;						
			case 3:					
				rangeMin = 801;
				rangeMax = 3195;						
				break;						
			case 4:					
				rangeMin = 10001;
				rangeMax = 13400;
				
				// The neighbour test reads rows row - 1 to row + 1 and columns col - 1 to col + 1,
				// so the ball's cell must not lie on the outer rows or columns of the grid.
				int row = (int) (ball.matrix[11] + GameState.offsetZ);
				int col = (int) (ball.matrix[3] + GameState.offsetX);
				
				if (GameState.grid[row][col] == 1 ||
				GameState.grid[row + 1][col] == 1 ||
				GameState.grid[row - 1][col] == 1 ||
				GameState.grid[row][col + 1] == 1 ||
				GameState.grid[row][col - 1] == 1 ||
				GameState.grid[row + 1][col + 1] == 1 ||
				GameState.grid[row - 1][col + 1] == 1 ||
				GameState.grid[row - 1][col - 1] == 1 ||
				GameState.grid[row + 1][col - 1] == 1) {
				
					ball.setPosition(ball.matrix[3], 3.0f, ball.matrix[11]);
				}							
				break;
				
			case 6:					
				rangeMin = 18001;
				rangeMax = 20000;
				break;
				
			case 7:					
				rangeMin = 16300;
				rangeMax = 17200;			
				break;	
				
			case 8:					
				rangeMin = 17201;
				rangeMax = 18800;			
				break;
				
			case 9:					
				rangeMin = 14201;
				rangeMax = 16200;			
				break;
				
			case 10:					
				rangeMin = 13401;
				rangeMax = 14200;
				layoutDone = false;
				break;
				
			case 11:
				rangeMin = 8601;
				rangeMax = 10000;
				break;
		}		
	}
	
	
	/**
	 * True when the x distance plus the z distance, ignoring height, is at most 1. Example: dx 0.4
	 * and dz 0.5 sum to 0.9, so the result is true. A null b returns false.
	 */
	private static boolean isWithinOne(SceneNode n, Ball b) {				
		 		 
		if (b == null)
             return false;
         
         
		float dx = n.matrix[3] - b.matrix[3];
        
		if (dx < 0.0f)
			dx = -dx;
      
		float dz = n.matrix[11] - b.matrix[11];
       
		if (dz < 0.0f)
			dz = -dz;
      
		if (dx + dz <= 1.0f) {         		
			return true;
		} 
		else {
        	 
			return false;
		}			
	} 
	
	 
	/**
	 * Manhattan distance on x and z of at most 2, a looser radius than isWithinOne.
	 */
	private static boolean isWithinTwo(SceneNode n, SceneNode m) {
		
       
		// Unlike isWithinOne there is no null check here, so both nodes must exist.
		float dx = n.matrix[3] - m.matrix[3];
        
		if (dx < 0.0f)
			dx = -dx;
        
		float dz = n.matrix[11] - m.matrix[11];
        
		if (dz < 0.0f)
			dz = -dz;
        
		if (dx + dz <= 2.0f) {        	
			return true;
		} 
		else {        		
			return false;
		}						
	}
	
    /**
     * Reads one frame of input, moves the ball, then runs the trail logic when the ball has
     * entered a new cell. key is a set of bits, checked in the order 1 (-z), 2 (+z), 4 (-x), 8
     * (+x), so only the first set bit counts.
     */
    public final void steer(int key) {
    	    	
    	if (dirty) {
    		return;
    	}
        
    	savedX = ballMatrix[3];
		savedY = ballMatrix[7];
		savedZ = ballMatrix[11];	
        		
        if (!dying && !transitioning) {
            
            // A turn is taken only across the current axis. While moving along z, bits 1 and 2 are
            // ignored, so the ball cannot reverse. Example: with velZ at -10, key 2 leaves velZ at
            // -10, and key 4 then gives velX -10 and velZ 0.
            if ((key & 1) != 0) {
                
                if (velZ == 0) {
                     
                    
                    velZ = -10.0f;
					velX = 0;
                } 
                
            } else if ((key & 2) != 0) {
                
                if (velZ == 0) {
                    
                    
                    velZ = 10.0f;
					velX = 0;                    
                }

            } else if ((key & 4) != 0) {
                
                if (velX == 0) {
                    
                    velZ = 0;                    
                   
                    velX = -10.0f;
                }
                
            } else if ((key & 8) != 0) {
                
                if (velX == 0) {
                    
                    velZ = 0;                    
                    
                    velX = 10.0f;
                }                
            }
            
            // At most one velocity is nonzero, so they differ exactly when the ball moves. Moving
            // picks clip 1 and clears idleTime; standing still picks clip 0 and lets idleTime grow
            // toward the clock penalty in update.
            if (velX != velZ) {
                
                idleTime = 0;                
                selectClip(1);                
            } 
			else {
                
                idleTime += GameState.frameTime;                
                selectClip(0);
            } 
            
            // A move ending on or past ±16 on either axis is undone by putting the ball back at
            // the saved coordinates. Otherwise the world node shifts by 0.65 of the x step and 0.6
            // of the z step.
            ballMatrix[3] += GameState.deltaTime * velX;
            ballMatrix[11] += GameState.deltaTime * velZ;
			          
			if (ballMatrix[3] <= -16 || ballMatrix[3] >= 16 ||
								        ballMatrix[11] >= 16 ||
								        ballMatrix[11] <= -16) {
			
		  		ball.setPosition(savedX, savedY, savedZ);					
		  	}
		  	else {
				
		  		GameState.world.translate(GameState.deltaTime * 0.65f * velX, 0, GameState.deltaTime * 0.6f * velZ);				
		  	}            
            
		}		
		
		// Grid cell from the world position plus the board offsets, truncated toward zero.
		cellX = (int) (ballMatrix[3] + GameState.offsetX);    
	    cellY = (int) (ballMatrix[11] + GameState.offsetZ);
		
		if (!dirty) {
		
			// The ball faces its travel direction. Each branch restarts from reset, scales x and y
			// by 1.2, then turns about y by 0, 180, 90 or -90 degrees for -z, +z, -x and +x.
			if (velZ < 0) {    	   			 
		
				ball.reset();
				ball.scale(1.2f, 1.2f, 1.0f);			
		
			}
		
			if (velZ > 0) {
		
				ball.reset();
				ball.scale(1.2f, 1.2f, 1.0f);
				
				ball.rotate(180.0f, 0.0f, 1.0f, 0.0f);		
		
			}
		
			if (velX < 0) {
		
				ball.reset();
				ball.scale(1.2f, 1.2f, 1.0f);
				ball.rotate(90.0f, 0.0f, 1.0f, 0.0f);		
		
			}
		
			if (velX > 0) {
		
				ball.reset();
				ball.scale(1.2f, 1.2f, 1.0f);	
				
				ball.rotate(-90.0f, 0.0f, 1.0f, 0.0f);		
		
			}			
		}
								
		// Entering a wall cell stops the ball; the trail handling below still runs for this cell.
		if (GameState.grid[cellY][cellX] == 1) {
			
			velZ = 0;
			velX = 0;			
		}
	    
		// Nothing more happens while the ball stays in the cell it was in on the last call.
		if (lastX == cellX && lastY == cellY) {
			return;
		} 
		else {
			
			lastX = cellX;
			lastY = cellY;
		}       
        
        // Stepping from wall into a free cell starts a new, empty trail.
        if (GameState.grid[cellY][cellX] == 0 && !drawingPath) {
      
            drawingPath = true;
            pathCount = 0;
        }       
        
        if (drawingPath) {
        
            if (GameState.grid[cellY][cellX] == 0) {
                
                // Trail cells are marked 2 and listed in order in pathTiles. There is room for every
                // cell of the board.
                GameState.grid[cellY][cellX] = 2;
                
                pathTiles[pathCount][0] = cellY;
                pathTiles[pathCount][1] = cellX;

                pathCount++;
               
            } else if (GameState.grid[cellY][cellX] == 2 && !dying) {
                
                // Entering a cell already on the trail kills the ball, only once per life because
                // of the dying check.
                GameState.deathCount++;
				
				if (GameState.soundOn && GameState.deathCount == 1) {				   
				 	GameState.sound.play(4);
				}
                             
				dying = true;
                				
				MainMIDlet.vibrate();
                
				deathNode.setPosition(ballMatrix[3], 2.0f, ballMatrix[11]);
        
				GameState.selection = -1;
            
            
            } else if (GameState.grid[cellY][cellX] == 1) {
				
                // Reaching a wall closes the trail. Trail cells outside the lit range become wall,
                // count toward filledCells and get colour 11; lit cells go back to free. With no
                // highlight the range is -1..-1, so every trail cell becomes wall.
                drawingPath = false;
				
				float oldFilled = GameState.filledCells;
				
				for (int i = 0; i < pathCount; ++i) {					
					
					if (i >= highlightStart && i <= highlightEnd) { 
						  										  						  						      
                        GameState.grid[pathTiles[i][0]][pathTiles[i][1]] = 0;                       
                    }
						
					else {
					    		
						GameState.grid[pathTiles[i][0]][pathTiles[i][1]] = 1;
					    		
						GameState.filledCells += 1.0f;      					    										
					    GameState.setTileColor(pathTiles[i][1] + pathTiles[i][0] * 34, 11);                    							       
					}
				}    
				                     
                pathHit = false;
                              				  				
				highlightEnd = highlightStart = -1;
				                				
                pathCount = 0;
								                  
                // Each peg's region is flood-marked 0x30 so that the fill below leaves it free.
                for(int i = 0; i < pegCount; ++i) {
                   
                   floodFill((int) (pegs[i].matrix[3] + GameState.offsetX), 
                   (int) (pegs[i].matrix[11] + GameState.offsetX));
                 }

            	 // In stage 2, and in stage 3 on the listed levels, the wanderer's region is kept
            	 // free as well.
            	 if(GameState.levelIndex == 2) {
            	   floodFill((int) (wanderer.matrix[3] + GameState.offsetX),
            	   (int) (wanderer.matrix[11] + GameState.offsetX));
            	 }
            	
            	 if(GameState.levelIndex == 3) {
            	   if(GameState.subLevel ==0 || GameState.subLevel ==4 ||
            	   GameState.subLevel ==8 || GameState.subLevel ==12 || GameState.subLevel ==16 || GameState.subLevel ==3 || 
						  GameState.subLevel ==7 || GameState.subLevel ==11 || GameState.subLevel ==15 || GameState.subLevel ==19) {
            	
            	       	floodFill((int) (wanderer.matrix[3] + GameState.offsetX), 
            	       	(int) (wanderer.matrix[11] + GameState.offsetX));
                   }
                }				                              
               
                // A flash still running from the last capture is finished at once with colour ((6
                // - flashStep) << 1) + 1, for example 7 at step 3, before the new flash starts at
                // step 1.
                if (flashStep < 7) {					
					 
					for (int i = 0; i < changedCount; ++i) {							 							 
			   			 GameState.setTileColor(changedTiles[i], ((6 - flashStep) << 1) + 1);					
					}				 
					
					vertexArray.set(0, 34 * 34 * 4, colorBytes);				                    					
				}
                
				flashStep = 1;
				
				changedCount = 0;
				
				// a true occupancy check leaves the whole block, skipping the score update
				fill:
				{
					// Scans the whole grid. Flood-marked cells (48) go back to free, and every
					// other free cell, reachable from no peg, becomes wall and is listed in
					// changedTiles for the flash. The occupancy test checks the ball's cell on
					// each pass.
					for (int i = 0; i < 34; ++i) {					
						for (int j = 0; j < 34; ++j) {						
							
							if (GameState.isFree(cellX, cellY)) {				 
								
								break fill;				 
							}						 
							
							if (GameState.grid[i][j] == 48) {
								
								GameState.grid[i][j] = 0;							
							}
							else if (GameState.grid[i][j] == 0) {							  							  
								 
								GameState.grid[i][j] = 1;	
																							
								changedTiles[changedCount] = j + i * 34;									
								
								changedCount++;					 		
							}					
						}            									
					}
	                     
	                // capturedPercent is filledCells over totalCells as a truncated percent, and
	                // each new percent point queues 90 points; for example, going from 40 to 45
	                // percent queues 450. Demo mode changes neither value.
	                GameState.filledCells += changedCount;
	                            							
					if (!GameState.demoMode) {               	                	               
						
						int oldPercent = GameState.capturedPercent;
					
						GameState.capturedPercent = (int) (((GameState.filledCells / GameState.totalCells)) * 100.0f);
					
						pendingBonus += (GameState.capturedPercent - oldPercent) * 90;
				    }
				}
				                       
                // The wall shape has changed, so the side strips are rebuilt before the next
                // render.
                buildStrips();
              
                // An active bonus whose cell has just become wall is held at height 3 if it had
                // sunk below 2.5.
                for (int i = 0; i < 6; ++i) {
                
                    if (bonusActive[i]) {
                      
                        int posx = (int) (GameState.bonuses[i].matrix[3] + GameState.offsetX);
                        int posy = (int) (GameState.bonuses[i].matrix[11] + GameState.offsetZ);
                        
                        if (GameState.grid[posy][posx] == 1) {
					  
                        	if (GameState.bonuses[i].getY() < 2.5f) {
								
                        		GameState.bonuses[i].setPosition(GameState.bonuses[i].matrix[3], 3.0f, GameState.bonuses[i].matrix[11]);
                        	} 
                        }
                    }
                }
				
				// progress adds up the percent gained in this life. Once it passes the limit for
				// the current life count, overLimit lets spawnBonuses drop bonus 5.
				float add = (GameState.filledCells - oldFilled);
				
				float percent = (add / GameState.totalCells) * 100.0f;					
					
					progress += percent;
							
				 // Thresholds are 8 percent with one life and 15 times (lives - 1) otherwise, so
				 // 15 with two lives and 135 with ten. Life counts outside 1 to 10 never set
				 // overLimit here.
				 switch (GameState.lives) {
						
					case 1:
						if (progress > 8)							
							overLimit = true;
												
						break;
						
					case 2:
						if (progress > 15)							
							overLimit = true;
												
						break;
						
					case 3:
						if (progress > 30)							
							overLimit = true;							
						break;
						
					case 4:
						if (progress > 45)							
							overLimit = true;	
									
						break;
						
					case 5:
						if (progress > 60)							
							overLimit = true;	
												
						break;
						
					case 6:
						if (progress > 75)							
							overLimit = true;
													
						break;
						
					case 7:
						if (progress > 90)							
							overLimit = true;	
												
						break;
						
					case 8:
						if (progress > 105)							
							overLimit = true;
						
						break;
						
					case 9:
						if (progress > 120)							
							overLimit = true;					
						break;
						
					case 10:
						if (progress > 135)							
							overLimit = true;
						
						break;
						
					}					
            }
        }
    }
	
	// scanline fill that marks the free cells reachable from (x, y) with 0x30
	private void floodFill(int x, int y) {
		  
		// The mask 0x31 treats wall (1) and marked (0x30) cells as blocked, so the fill stops at
		// walls and never visits a marked cell twice; free cells and trail value 2 pass.
		if ((GameState.grid[y][x] & 0x31) != 0) {
		   
			return;
		} 
				
		int left_x = x, right_x = x;
		
		// Scans to the blocked cell on each side; each row needs a blocked cell before either
		// array edge for these loops to stop. left_x ends on its blocker and is then stepped back
		// inside the span, while right_x stays on its blocker and serves as an exclusive end.
		while ((GameState.grid[y][left_x] & 0x31) == 0) {
		  	
		  left_x--;  
		}
		
		do  {
		  	
		  right_x++;
		  
		} while ((GameState.grid[y][right_x] & 0x31) == 0);
			   
		if (left_x < x) {
		   
			left_x = left_x + 1; 		   
		}
		
		int row = y;
		int end = right_x;
		int start = left_x;
		
		if (end < start) {
	  	
		  start ^= end;
		  end ^= start; 
		  start ^= end;
		}
		
		for (int i = start; i < end; ++i) {
	  		
		  GameState.grid[row][i] |= 0x30;
		}
	
		// Every cell of the span seeds the rows above and below it; seeds that land on blocked or
		// marked cells return at once.
		for (int i = left_x; i < right_x; ++i)
		  	{
		  		floodFill(i, y - 1);
		  		floodFill(i, y + 1);
		  	}
		}
	
	
	// builds one four-index strip for every wall side facing a free cell
	public static void buildStrips() {
	
		// pos grows by 7 per cell, so the base y*34 + x + pos equals 8 * (y*34 + x). Each cell
		// therefore owns eight consecutive vertices, and sideCorners picks four of them per side.
		// Example: row 1, column 2 is cell 36, with pos 252 and base 288.
		int i = 0, index = 0, pos = 0;
		
		// Four groups of four corner offsets, for the +y, -y, +x and -x sides in that order,
		// matching the checks below.
		int[] sideCorners = { 0, 1, 2, 3, 4, 5, 6, 7, 1, 7, 3, 5, 0, 2, 6, 4 };
      
		int[] stripLengths = null;
			 
		for(int y = 0; y < 34; ++y)  	   
		{    		   
		      	  	
		    for(int x = 0; x < 34; ++x)
		    {	    				    	   
		    	if(GameState.grid[y][x] == 1)
		    	{
		    	    				    	   
	    	    	// A side is emitted when the neighbour on that side is free or lies past the
	    	    	// grid edge.
	    	    	if((y + 1 < 34) && (GameState.grid[y + 1][x] == 0)) {
					
	    	    		int c = 0;
	    	    		
	    	    		for(int z = 0; z < 4; ++z) {		    	  		
	    	    		 
		    	  	    indexBuffer[index + c] = (y *34 + x) + sideCorners[z] + pos;
		    	  	    
		    	  	    c++;
		    	  	}	    	     
		    	  
		    		index += 4;		    		
		    	} else if(y + 1 > 33) {
					
	    	    		int c = 0;
	    	    		
	    	    		for(int z = 0; z < 4; ++z) {		    	  		
	    	    		 
		    	  	    indexBuffer[index + c] = (y *34 + x) + sideCorners[z] + pos;
		    	  	    
		    	  	    c++;
		    	  	}	
		    		
		    		index += 4;		    		
		    	}
		    	    	  	
		    	if(y - 1 > 0 && GameState.grid[y - 1][x] == 0) {
			    	    		
		    			int c = 0;
	    	    		
		    			for(int z = 4; z < 8; ++z) {		    	  		
	    	    		 
			    	  	    indexBuffer[index + c] = (y *34 + x) + sideCorners[z] + pos;
			    	  	    
			    	  	    c++;
			    	  	}		    	    	
			    		  		
			    	index += 4;		    		
		    	} else if(y - 1 < 0) {
					
	    	    		int c = 0;
	    	    		
	    	    		for(int z = 4; z < 8; ++z) {		    	  		
	    	    		 
		    	  	    indexBuffer[index + c] = (y *34 + x) + sideCorners[z] + pos;
		    	  	    
		    	  	    c++;
		    	  	}	
		    		
		    		index += 4;		    		
		    	}
		    	      	  	
		    	if(x + 1 < 34 && GameState.grid[y][x + 1] == 0) {
			  	    			
	    			int c = 0;
    	    		
	    			for(int z = 8; z < 12; ++z) {		    	  		
    	    		 
		    	  	    indexBuffer[index + c] = (y *34 + x) + sideCorners[z] + pos;
		    	  	    
		    	  	    c++;
		    	  	}		    	    	
		    		  		
		    		index += 4;		    		
		    	} else if(x + 1 > 33) {
					
	    	    		int c = 0;
	    	    		
	    	    		for(int z = 8; z < 12; ++z) {		    	  		
	    	    		 
		    	  	    indexBuffer[index + c] = (y *34 + x) + sideCorners[z] + pos;
		    	  	    
		    	  	    c++;
		    	  	}	
		    		
		    		index += 4;		    		
		    	}
		    	      	  	
		    	if(x - 1 > 0 && GameState.grid[y][x - 1] == 0) 
		    	{			    	    	
		    		int c = 0;
	    	    		
		    		for(int z = 12; z < 16; ++z) {		    	  		
	    	    		 
			    	  	    indexBuffer[index + c] = (y *34 + x) + sideCorners[z] + pos;
			    	  	    
			    	  	    c++;
			    	  	}		    	    	
			    		  		
			    	index += 4;				    		
		    	} else if(x - 1 < 0) {
					
	    	    		int c = 0;
	    	    		
	    	    		for(int z = 12; z < 16; ++z) {		    	  		
	    	    		 
		    	  	    indexBuffer[index + c] = (y *34 + x) + sideCorners[z] + pos;
		    	  	    
		    	  	    c++;
		    	  	}	
		    		
		    		index += 4;		    		
		    	}		    	
		    	}
		    	
		    	pos +=7;
		    }
		   	    	     		     		    
		}	
		
		// The indices are trimmed to the count actually used, and every strip has length 4: one
		// quad drawn as two triangles.
		int[] newIndices = new int[index];

		System.arraycopy(indexBuffer, 0, newIndices, 0, index);

		stripLengths = new int[index / 4];

		for (i = 0; i < stripLengths.length; ++i) {
		  
		  stripLengths[i] = 4;
		}
		 
		stripIndices = new TriangleStripArray(newIndices, stripLengths);
	}
	
	/**
	 * For each bonus on the board, first lets the ball take it, then lets any peg or roller
	 * destroy it. The ball needs the bonus less than 2 above it, its own height below 3 and a
	 * Manhattan distance of at most 2; an enemy needs a distance of at most 1. Taking a bonus
	 * applies its effect and shows its pickup effect, while destroying one restarts its drop
	 * timer, also clearing overLimit and progress for bonus 5, and plays a tinted burst.
	 */
	public final void collectBonuses() {
		
		for (int i = 0; i < 6; i++) {
        
            if (bonusActive[i]) {
            	
				
				if ((GameState.bonuses[i].matrix[7] - ballMatrix[7]) < 2) {
					
					if (ball.matrix[7] < 3) {
						
						
						if (isWithinTwo(ball, GameState.bonuses[i])) {
							
							// The pickup sound replaces whatever sound was playing, and only in
							// sound modes 1 and 2.
							if (GameState.soundOn && (Sound.soundMode == 1 || Sound.soundMode == 2)) {
				  	 
								GameState.sound.stop();
								GameState.sound.play(0);
							}
							
							switch (i) {
									
							case 0:
							    
								// Shrink divides the speeds only when it is not already active, so
								// taking it again just restarts its 7000 ms timer and cannot slow
								// enemies twice.
								if (!shrinkActive) {									
									shrinkActive = true;
									
									if (GameState.levelIndex < 2) {
										for (int j = 0; j < pegCount; ++j) {
									
											pegs[j].speedX /= 4.0f;
											pegs[j].speedZ /= 4.0f;
										}			
										for (int j = 0; j < rollerCount; ++j) {			
											rollers[j].speedX /= 4.0f;
											rollers[j].speedZ /= 4.0f;
										}				
									}
									else {									
										for (int j = 0; j < pegCount; ++j) {
									
											pegs[j].speedX /= 2.0f;
											pegs[j].speedZ /= 2.0f;
										}			
										for (int j = 0; j < rollerCount; ++j) {			
											rollers[j].speedX /= 2.0f;
											rollers[j].speedZ /= 2.0f;
										}	
									}																		
								}
								
								pickupShown[0] = true;							                            																
							
								pickupEffects[0].setPosition(GameState.bonuses[i].matrix[3], GameState.bonuses[i].matrix[7], GameState.bonuses[i].matrix[11]);
                      						                                    																		
								shrinkDropTimer = 0;
								shrinkTimer = 0;
								
								if (rewardLevels[0] < 2) {
									++rewardLevels[0];
								}
                                    								
								break;
									
							case 1:
							    																                            
								boostActive = true;
								
								pickupShown[1] = true;
							
								pickupEffects[1].setPosition(GameState.bonuses[i].matrix[3], GameState.bonuses[i].matrix[7], GameState.bonuses[i].matrix[11]);
                      	
								boostDropTimer = 0;
								boostTimer = 0;
								
								if (rewardLevels[1] < 2) {
									++rewardLevels[1];
								}
								
								break;								
						 
							case 2:
							    
								mysteryDropTimer = 0;									
							
								// The mystery bonus draws from 0..8 while percent is at most 60
								// and more than one life remains, otherwise from 0..7. That leaves
								// out outcome 8 (gameScreen phase 5).
								int r = GameState.random.nextInt(GameState.capturedPercent <= 60 && GameState.lives > 1 ? 9 : 8);
																								            																
								switch (r) {											
																	
									case 0:		
										
										if (!shrinkActive) {
											shrinkActive = true;
											
											if (GameState.levelIndex < 2) {
												for (int j = 0; j < pegCount; ++j) {
											
													pegs[j].speedX /= 4.0f;
													pegs[j].speedZ /= 4.0f;
												}			
												for (int j = 0; j < rollerCount; ++j) {			
													rollers[j].speedX /= 4.0f;
													rollers[j].speedZ /= 4.0f;
												}				
											}
											else {									
												for (int j = 0; j < pegCount; ++j) {
											
													pegs[j].speedX /= 2.0f;
													pegs[j].speedZ /= 2.0f;
												}			
												for (int j = 0; j < rollerCount; ++j) {			
													rollers[j].speedX /= 2.0f;
													rollers[j].speedZ /= 2.0f;
												}	
											}	
										}		
									
										pickupShown[0] = true;							                            																
							
										pickupEffects[0].setPosition(GameState.bonuses[i].matrix[3], GameState.bonuses[i].matrix[7], GameState.bonuses[i].matrix[11]);
                      						                                    																		
										shrinkDropTimer = 0;
										shrinkTimer = 0;		
										
										break;
									
									case 1:										
                            																                            
										boostActive = true;
								
										pickupShown[1] = true;
							
										pickupEffects[1].setPosition(GameState.bonuses[i].matrix[3], GameState.bonuses[i].matrix[7], GameState.bonuses[i].matrix[11]);
                      	
										boostDropTimer = 0;
										boostTimer = 0;
										
										break;
										
									// Outcomes 2 and 7 both switch the camera to phase 2, which
									// gives that result twice the odds of any other.
									case 2:
									case 7:
										gameScreen.phase = 2;
										gameScreen.applyCamera();
										break;
										
									case 3:
									
                                        if(!GameState.demoMode) {
											
                                        	pendingBonus += 1000;
                                    	}										
										
										pickupShown[2] = true;	
																								        								
										pickupEffects[2].setPosition(GameState.bonuses[i].matrix[3], GameState.bonuses[i].matrix[7], GameState.bonuses[i].matrix[11]);
                      						                                    																		
										pointsDropTimer = 0;  										
										
										break;
										
									case 4:										
                              						
										if (GameState.levelIndex < 2) {											
											GameState.timeLeft += 30;
										}											
										else {											
											GameState.timeLeft += 45;
										}											
                                                
                                        GameState.timeBar = GameState.timeLeft * 6;
						
										pickupShown[3] = true;
                                
										pickupEffects[3].setPosition(GameState.bonuses[i].matrix[3], GameState.bonuses[i].matrix[7], GameState.bonuses[i].matrix[11]);
                      						                                    
										timeDropTimer = 0;	
                            														
										break;
										
									// This outcome adds a life but, unlike bonus 5 taken directly,
									// leaves overLimit as it is.
									case 5:										
                            						
										progress = 0.0f;
										GameState.lives += 1;
																								
										pickupShown[4] = true;
                                
										pickupEffects[4].setPosition(GameState.bonuses[i].matrix[3], GameState.bonuses[i].matrix[7], GameState.bonuses[i].matrix[11]);
                       											 
										break;
									
									case 6:		
										gameScreen.phase = 6;
										gameScreen.applyCamera();
										break;
										
									case 8:		
										gameScreen.phase = 5;
										gameScreen.applyCamera();
										break;
									}										
									
									if (rewardLevels[2] < 2) {
										++rewardLevels[2];
									}																
								
								break;
								 
							case 3:
							    
								if(!GameState.demoMode) {								
                                	pendingBonus += 1000;
								} 
								
								pickupShown[2] = true;								
								pickupEffects[2].setPosition(GameState.bonuses[i].matrix[3], GameState.bonuses[i].matrix[7], GameState.bonuses[i].matrix[11]);
                      						                                    																		
								pointsDropTimer = 0;								
						    
								if (rewardLevels[3] < 2) {
										++rewardLevels[3];
								}
								
								break;
								
							case 4:
							    																                            
								if (GameState.levelIndex < 2) {
									GameState.timeLeft += 30;
								} 
								else {
									GameState.timeLeft += 45;
								}
								
								GameState.timeBar = GameState.timeLeft * 6;
						
								timeDropTimer = 0;
								pickupShown[3] = true;                         
								pickupEffects[3].setPosition(GameState.bonuses[i].matrix[3], GameState.bonuses[i].matrix[7], GameState.bonuses[i].matrix[11]);
                      						                                    
								if (rewardLevels[4] < 2) {
										++rewardLevels[4];
								}
								
								break;
								
							case 5:
								
								progress = 0.0f;
								GameState.lives += 1;
								overLimit = false;
								pickupShown[4] = true;                         
								pickupEffects[4].setPosition(GameState.bonuses[i].matrix[3], GameState.bonuses[i].matrix[7], GameState.bonuses[i].matrix[11]);
                      											  
								if (rewardLevels[5] < 2) {
									++rewardLevels[5];
								}
								
								break;
							}

                            bonusActive[i] = false;		 
														 			                        
							// In stages 0 to 3, taking a bonus on sublevel 0 sets gameMode to 2
							// unless it is 3, and records which bonus for the icon. gameMode 2
							// stops the ball's animation step in render.
							if (GameState.levelIndex == 0 || GameState.levelIndex == 1 || GameState.levelIndex ==2 || GameState.levelIndex ==3) {
                            	
                            	if (GameState.subLevel == 0 && GameState.gameMode != 3) {								
									GameState.gameMode = 2;
								}
                                gameScreen.iconIndex = i;                            	
                            }
						}						
					}
				}
					
				// The enemy checks run after the ball's for the same bonus. Each match restarts
				// that bonus's drop timer and moves the burst to the enemy.
				for (int j = 0; j < pegCount; j++) {
                                	
					if ((GameState.bonuses[i].matrix[7] - pegs[j].matrix[7]) < 2) {
							
                                                     
						if (isWithinOne(GameState.bonuses[i], pegs[j])) {         
			  		  
							if (GameState.soundOn && (Sound.soundMode == 1 || Sound.soundMode == 2)) {				  	 
								 
								GameState.sound.stop();
								GameState.sound.play(1);
							}
						  
							switch (i) {
                    
								case 0: 					                               	       
						 
									shrinkDropTimer = 0;
									burstNode.setPosition(pegs[j].getX(), pegs[j].getY(), pegs[j].getZ());
									burstNode.animTime = 0;
									break;
                         	 					 					  
								case 1: 					                               	       
						 
									boostDropTimer = 0;
									burstNode.setPosition(pegs[j].getX(), pegs[j].getY(), pegs[j].getZ());
									burstNode.animTime = 0;
									break;

								case 2: 					                               	       
						 
									mysteryDropTimer = 0;
									burstNode.setPosition(pegs[j].getX(), pegs[j].getY(), pegs[j].getZ());
									burstNode.animTime = 0;
									break;

								case 3: 					                               	       
						 
									pointsDropTimer = 0;
									burstNode.setPosition(pegs[j].getX(), pegs[j].getY(), pegs[j].getZ());
									burstNode.animTime = 0;
									break;
                            
								case 4: 					                               	       
						 
									timeDropTimer = 0;
									burstNode.setPosition(pegs[j].getX(), pegs[j].getY(), pegs[j].getZ());
									burstNode.animTime = 0;
									break;

								case 5: 					                               	       
									overLimit = false;
									progress = 0.0f;
									burstNode.setPosition(pegs[j].getX(), pegs[j].getY(), pegs[j].getZ());
									burstNode.animTime = 0;
									break;
							}
							
							// Tints the burst mesh for this bonus; burstActive lets render play
							// the burst for 1000 ms.
							setMorphColor(bonusColors[i]);							
                                            						 					  							               
							bonusActive[i] = false;        
							burstActive = true;							   
                        }
					}
                }
				
				// Rollers destroy bonuses in the same way as pegs.
				for (int j = 0; j < rollerCount; j++) {
                                	
					if ((GameState.bonuses[i].matrix[7] - rollers[j].matrix[7]) < 2) {
							
                                                     
						if (isWithinOne(GameState.bonuses[i], rollers[j])) {         
			  		  
							if (GameState.soundOn && (Sound.soundMode == 1 || Sound.soundMode == 2)) {				  	 
								 
								GameState.sound.stop();
								GameState.sound.play(1);
							}
						  
							switch (i) {
                    
								case 0: 					                               	       
						 
									shrinkDropTimer = 0;
									burstNode.setPosition(rollers[j].getX(), rollers[j].getY(), rollers[j].getZ());
									burstNode.animTime = 0;
									break;
                         	 					 					  
								case 1: 					                               	       
						 
									boostDropTimer = 0;
									burstNode.setPosition(rollers[j].getX(), rollers[j].getY(), rollers[j].getZ());
									burstNode.animTime = 0;
									break;

								case 2: 					                               	       
						 
									mysteryDropTimer = 0;
									burstNode.setPosition(rollers[j].getX(), rollers[j].getY(), rollers[j].getZ());
									burstNode.animTime = 0;
									break;

								case 3: 					                               	       
						 
									pointsDropTimer = 0;
									burstNode.setPosition(rollers[j].getX(), rollers[j].getY(), rollers[j].getZ());
									burstNode.animTime = 0;
									break;
                            
								case 4: 					                               	       
						 
									timeDropTimer = 0;
									burstNode.setPosition(rollers[j].getX(), rollers[j].getY(), rollers[j].getZ());
									burstNode.animTime = 0;
									break;

								case 5: 					                               	       
								     
									overLimit = false;
									progress = 0.0f;
									burstNode.setPosition(rollers[j].getX(), rollers[j].getY(), rollers[j].getZ());
									burstNode.animTime = 0;
									break;
							}
							
							setMorphColor(bonusColors[i]);							
                                            						 					  							               
							bonusActive[i] = false;        
							burstActive = true;							   
                        }
					}
                }                    
        	}		
		}		
	}
	
    /**
     * A life is lost when the ball comes within Manhattan distance 2 of crusher.
     */
    public final void checkCrusher() {
        
		
        // Contact counts as a death only once, because the dying and transitioning checks stop it
        // from firing again during the same death or the move between lives.
        if (isWithinTwo(ball, crusher) && !dying && !transitioning) {
            
            GameState.deathCount++;
			
			if (GameState.soundOn && GameState.deathCount == 1) {				   
			   GameState.sound.play(4);
			} 
			
            MainMIDlet.vibrate();
           
			dying = true;
			
			deathNode.setPosition(ballMatrix[3], 2.0f, ballMatrix[11]);
			
			GameState.selection = -1;			            
        }        
    }
    
	 
    /**
     * A life is lost when the ball comes within Manhattan distance 1 of wanderer.
     */
    public final void checkWanderer() {
        
        
        // Sound 4 plays only when this death makes deathCount exactly 1, the same rule every other
        // death cause follows.
        if (isWithinOne(ball, wanderer) && !dying && !transitioning) {
            
            GameState.deathCount++;
			
			if (GameState.soundOn && GameState.deathCount == 1) {					
				GameState.sound.play(4);
			}
                     
			MainMIDlet.vibrate();
			
			dying = true;
            
			deathNode.setPosition(ballMatrix[3], 2.0f, ballMatrix[11]);           
			
			GameState.selection = -1;
        }        
    }

	/**
	 * The wanderer takes away any lowered bonus within distance 1, the same way an enemy does in
	 * collectBonuses.
	 */
	public final void checkWandererBonuses() {
		
		for (int i = 0; i < 6; i++) {
                
                // The height test comes first, so a bonus still falling from 25 is out of reach
                // even when it is directly overhead.
                if ((GameState.bonuses[i].matrix[7] - wanderer.matrix[7]) < 2) {                                                     
        					
						if (bonusActive[i]) { 							
							
							if (isWithinOne(GameState.bonuses[i], wanderer)) {

								switch (i) {

									case 0:              

                       					shrinkDropTimer = 0;
										burstNode.setPosition(wanderer.getX(), wanderer.getY(), wanderer.getZ());
										burstNode.animTime = 0;
                                    	break;                              	    									
									
									case 1:              

                       					boostDropTimer = 0;
										burstNode.setPosition(wanderer.getX(), wanderer.getY(), wanderer.getZ());
										burstNode.animTime = 0;
                                    	break;

									case 2:              

                       					mysteryDropTimer = 0;
										burstNode.setPosition(wanderer.getX(), wanderer.getY(), wanderer.getZ());
										burstNode.animTime = 0;
                                    	break;

									case 3:              

                       					pointsDropTimer = 0;
										burstNode.setPosition(wanderer.getX(), wanderer.getY(), wanderer.getZ());
										burstNode.animTime = 0;
                                    	break;
									
									case 4:              

                       					timeDropTimer = 0;
										burstNode.setPosition(wanderer.getX(), wanderer.getY(), wanderer.getZ());
										burstNode.animTime = 0;
                                    	break;

									case 5:              

										overLimit = false;
										progress = 0.0f;
                       					burstNode.setPosition(wanderer.getX(), wanderer.getY(), wanderer.getZ());
										burstNode.animTime = 0;
                                    	break;                                    							        	                       
								}
							
								setMorphColor(bonusColors[i]);							
								
								bonusActive[i] = false;        
								burstActive = true;            	                                                                                                                                                                      
            				} 
							
						}             				  
            	  }
              }			
		}
		
    /**
     * Drops bonuses back onto the board. Each timer grows only while its bonus is off the board;
     * once it passes its limit, a random cell is chosen, the bonus is centred there at height 25,
     * and render then lowers it each frame. The limits are shrinkDropDelay and boostDropDelay for
     * bonuses 0 and 1, 10000 ms for 2, 8000 ms for 3, overLimit for 5, and 30000 ms or under 10 s
     * left for 4.
     */
    public final void spawnBonuses() {
       
        boolean placed;
        
        if (!bonusActive[0]) {
            shrinkDropTimer += GameState.frameTime;
        }  
        if (!bonusActive[1]) {
            boostDropTimer += GameState.frameTime;
        }  
        if (!bonusActive[2]) {
            mysteryDropTimer += GameState.frameTime;
        }  
        if (!bonusActive[3]) {
            pointsDropTimer += GameState.frameTime;
        }
        if (!bonusActive[4]) {
            timeDropTimer += GameState.frameTime;
        }
        
        if (shrinkDropTimer > shrinkDropDelay) {
           
            placed = false;
            
            if (!bonusActive[0]) {
                
                shrinkDropTimer = 0;
                
                do {
                    
                    int xPos, yPos;
                    
                    xPos = GameState.random.nextInt(34);
                    yPos = GameState.random.nextInt(34);
                    
                    // Cell centre in world units: the column minus offsetX plus 0.5, and the same
                    // for the row with offsetZ.
                    GameState.bonuses[0].matrix[3] = (xPos - GameState.offsetX) + 0.5f;
                    GameState.bonuses[0].matrix[11] = (yPos - GameState.offsetZ) + 0.5f;
            	
                    int xPos2 = (int) (GameState.bonuses[1].matrix[3] + GameState.offsetX);
                	int yPos2 = (int) (GameState.bonuses[1].matrix[11] + GameState.offsetZ);
                	
                	// A cell is drawn again only when it matches an active bonus 1; the other
                	// bonuses are not checked, so a drop can share a cell with them.
                	if (xPos == xPos2 && yPos == yPos2) {
                		
                		if (!bonusActive[1]) {
                			placed = true;
                		}                		
                	}
                	else {
                		placed = true;
                	}
                                  
                } while (!placed);             
                
                bonusActive[0] = true;
                GameState.bonuses[0].matrix[7] = 25.0f;
            }
        }

        if (boostDropTimer > boostDropDelay) {
           
            placed = false;
            
            if (!bonusActive[1]) {
                
                boostDropTimer = 0;
                
                do {
                    
                    int xPos, yPos;
                    
                    xPos = GameState.random.nextInt(34);
                    yPos = GameState.random.nextInt(34);
                    
                    GameState.bonuses[1].matrix[3] = (xPos - GameState.offsetX) + 0.5f;         
                    GameState.bonuses[1].matrix[11] = (yPos - GameState.offsetZ) + 0.5f;
              	
                    int xPos2 = (int) (GameState.bonuses[0].matrix[3] + GameState.offsetX);
                	int yPos2 = (int) (GameState.bonuses[0].matrix[11] + GameState.offsetZ);
                	
                	if (xPos == xPos2 && yPos == yPos2) {
                		
                		if (!bonusActive[0]) {
                			placed = true;
                		}                		
                	}
                	else {
                		placed = true;
                	}
                	
                } while (!placed);
                
				bonusActive[1] = true;
                GameState.bonuses[1].matrix[7] = 25.0f;
            }
        }
		
         // Uses a fixed 10000 ms and waits while the camera moves. The timer keeps growing in the
         // meantime, so the drop comes on the first call after the camera stops.
         if (mysteryDropTimer > 10000 && !gameScreen.cameraMoving) {
           
            placed = false;
            
            if (!bonusActive[2]) {
                
                mysteryDropTimer = 0;
                
                do {
                    
                    int xPos, yPos;
                    
                    xPos = GameState.random.nextInt(34);
                    yPos = GameState.random.nextInt(34);
                    
                    GameState.bonuses[2].matrix[3] = (xPos - GameState.offsetX) + 0.5f;
                    GameState.bonuses[2].matrix[11] = (yPos - GameState.offsetZ) + 0.5f;
            		 
                    int xPos2 = (int) (GameState.bonuses[0].matrix[3] + GameState.offsetX);
                	int yPos2 = (int) (GameState.bonuses[0].matrix[11] + GameState.offsetZ);
                	
                	if (xPos == xPos2 && yPos == yPos2) {
                		
                		if (!bonusActive[0]) {
                			placed = true;
                		}                		
                	}
                	else {
                		placed = true;
                	}
                	
                } while (!placed);
                
                bonusActive[2] = true;
                GameState.bonuses[2].matrix[7] = 25.0f;
            }			
		}
		
         if (pointsDropTimer > 8000) {
           
            placed = false;
            
            // Bonus 3 spawns on its 8 s timer once it is off the board.
            if (!bonusActive[3]) {
                
                pointsDropTimer = 0;
                
                do {
                    
                    int xPos, yPos;
                    
                    xPos = GameState.random.nextInt(34);
                    yPos = GameState.random.nextInt(34);
                    
                    GameState.bonuses[3].matrix[3] = (xPos - GameState.offsetX) + 0.5f;
                    GameState.bonuses[3].matrix[11] = (yPos - GameState.offsetZ) + 0.5f;
				
					int xPos2 = (int) (GameState.bonuses[0].matrix[3] + GameState.offsetX);
                	int yPos2 = (int) (GameState.bonuses[0].matrix[11] + GameState.offsetZ);
                	
                	if (xPos == xPos2 && yPos == yPos2) {
                		
                		if (!bonusActive[0]) {
                			placed = true;
                		}                		
                	}
                	else {
                		placed = true;
                	}
                                            					
				} while(!placed);
                
                bonusActive[3] = true;
                GameState.bonuses[3].matrix[7] = 25.0f;
            }			
		}			
		
		
		if (overLimit) {
			
			// With one life left, bonus 5 is dropped on the ball's own cell instead of a random
			// one. Example: an x plus offsetX of 19.7 becomes 19.2 after the 0.5 shift and
			// truncates to column 19, centred at 19 - offsetX + 0.5.
			if(GameState.lives == 1) {            
				  
				placed = false;
				
				if (!bonusActive[5]) {
					
					overLimit = false;
					
					do  {
						
						int xPos2 = (int) (ball.matrix[3] + GameState.offsetX - 0.5f);
						int yPos2 = (int) (ball.matrix[11] + GameState.offsetZ - 0.5f);
						 						
						GameState.bonuses[5].matrix[3] = (xPos2 - GameState.offsetX) + 0.5f;
						GameState.bonuses[5].matrix[11] = (yPos2 - GameState.offsetZ) + 0.5f;
					
						int xPos3 = (int) (GameState.bonuses[0].matrix[3] + GameState.offsetX);
						int yPos3 = (int) (GameState.bonuses[0].matrix[11] + GameState.offsetZ);
		                	
						if (xPos2 == xPos3 && yPos2 == yPos3) {
		                		
							if (!bonusActive[0]) {
								placed = true;
							}                		
							else {
								// Bonus 0 holds the ball's cell: bonus 5 waits for a later frame.
								overLimit = true;
								break;
							}
						}
						else {
							placed = true;
						}							
					} while(!placed);
					
					// placed is false only after the break, which leaves bonus 5 off the board.
					bonusActive[5] = placed;
					GameState.bonuses[5].matrix[7] = 25.0f;					
				}				
		   }
	   	else {

			placed = false;
        
			if (!bonusActive[5]) {

				overLimit = false;               

				do  {                
                
					int xPos, yPos;
                
					xPos = GameState.random.nextInt(34);
					yPos = GameState.random.nextInt(34);
                
					GameState.bonuses[5].matrix[3] = (xPos - GameState.offsetX) + 0.5f;
					GameState.bonuses[5].matrix[11] = (yPos - GameState.offsetZ) + 0.5f;
				
			    	int xPos2 = (int) (GameState.bonuses[0].matrix[3] + GameState.offsetX);
					int yPos2 = (int) (GameState.bonuses[0].matrix[11] + GameState.offsetZ);
		                	
					if (xPos == xPos2 && yPos == yPos2) {
		                		
						if (!bonusActive[0]) {
							placed = true;
						}                		
					}
					else {
						placed = true;
					}
											
				} while (!placed);					
                
				bonusActive[5] = true;
				GameState.bonuses[5].matrix[7] = 25.0f;
			}
			}	
		}    
		
		// Extra time drops after 30 s off the board, or on any call while under 10 s remain. With
		// one life left it lands on the ball's cell, the same way as bonus 5.
		if (timeDropTimer > 30000 || GameState.timeLeft < 10) {
			
			if(GameState.lives == 1) {            
								            
				placed = false;      						
				
				if (!bonusActive[4]) {					
					
					timeDropTimer = 0;
					
					do  {
						
						int xPos2 = (int) (ball.matrix[3] + GameState.offsetX - 0.5f);
						int yPos2 = (int) (ball.matrix[11] + GameState.offsetZ - 0.5f);
						 						
						GameState.bonuses[4].matrix[3] = (xPos2 - GameState.offsetX) + 0.5f;
						GameState.bonuses[4].matrix[11] = (yPos2 - GameState.offsetZ) + 0.5f;
					
						int xPos3 = (int) (GameState.bonuses[0].matrix[3] + GameState.offsetX);
						int yPos3 = (int) (GameState.bonuses[0].matrix[11] + GameState.offsetZ);
		                	
						if (xPos2 == xPos3 && yPos2 == yPos3) {
		                		
							if (!bonusActive[0]) {
								placed = true;
							}                		
							else {
								// Bonus 0 holds the ball's cell: extra time waits for its next turn.
								break;
							}
						}
						else {
							placed = true;
						}							
					} while(!placed);
					
					// When bonus 0 blocks the ball's cell, bonus 4 stays off the board with its
					// timer already at zero, so the next try comes from the under-10 s rule or
					// after another 30 s.
					bonusActive[4] = placed;
					GameState.bonuses[4].matrix[7] = 25.0f;

				}    
			}
			else {										
				
				placed = false;    
        
				if (!bonusActive[4]) {
					
					timeDropTimer = 0;               
				
					do {
					
					int xPos, yPos;                
				
					xPos = GameState.random.nextInt(34);
					yPos = GameState.random.nextInt(34);
                
					GameState.bonuses[4].matrix[3] = (xPos - GameState.offsetX) + 0.5f;
					GameState.bonuses[4].matrix[11] = (yPos - GameState.offsetZ) + 0.5f;
				
					int xPos2 = (int) (GameState.bonuses[0].matrix[3] + GameState.offsetX);
					int yPos2 = (int) (GameState.bonuses[0].matrix[11] + GameState.offsetZ);
		                	
					if (xPos == xPos2 && yPos == yPos2) {
		                		
						if (!bonusActive[0]) {
							placed = true;
						}                		
					}
					else {
						placed = true;
					}
					
					} while(!placed);
					
					bonusActive[4] = true;
					GameState.bonuses[4].matrix[7] = 25.0f;
				}    
			}		
		}	
	}	
		
    /**
     * Picks one of four axis directions at random for wanderX and wanderZ, scaled 0.003 per ms of
     * frame time. Near a ±14 edge of wanderer, one of the other three directions is chosen instead.
     */
    public final void chooseWander() 
    {
        
            
    	// Example: a 50 ms frame gives 0.15 along the chosen axis. The size is fixed when this is
    	// called, so it reflects the frame time at that moment and not later ones.
    	int direction = GameState.random.nextInt(4);
        
        int escapeDirection;
            
        switch (direction) {
            
            case 0:
  
                if (wanderer.getX() >= 14) {
                    
                	escapeDirection = GameState.random.nextInt(3);
                    
                    switch (escapeDirection) {
                    
                        case 0:
                        	wanderX = -GameState.frameTime * 0.003f;
                        	wanderZ = 0.0f;
                            break;
                                  
                        case 1:
                            wanderX = 0.0f;
                            wanderZ = -GameState.frameTime * 0.003f;
                            break;
                        case 2:
                            wanderX = 0.0f;
                            wanderZ = GameState.frameTime * 0.003f;
                            break;
                    }  
                } else {
                	wanderX = GameState.frameTime * 0.003f;
                	wanderZ = 0.0f;
                }
                break;
                
            case 1:
                
               if (wanderer.getX() <= -14) {
                    
            	  escapeDirection = GameState.random.nextInt(3);
                    
                    switch(escapeDirection) {
                    
                        case 0:
                        	wanderX = GameState.frameTime * 0.003f;
                        	wanderZ = 0.0f;
                            break;
                                  
                        case 1:
                            wanderX = 0.0f;
                            wanderZ = -GameState.frameTime * 0.003f;
                            break;
                        case 2:
                            wanderX = 0.0f;
                            wanderZ = GameState.frameTime * 0.003f;
                            break;
                    }
                }
                else {
                	wanderX = -GameState.frameTime * 0.003f;
                	wanderZ = 0.0f;
                }
                break;
                
            case 2:
                
               if (wanderer.getZ() >= 14) {
                    
            	  escapeDirection = GameState.random.nextInt(3);
                    
                    switch (escapeDirection) {
                    
                        case 0:
                        	wanderZ = -GameState.frameTime * 0.003f;
                        	wanderX = 0.0f;
                            break;
                                  
                        case 1:
                        	wanderZ = 0.0f;
                            wanderX = -GameState.frameTime * 0.003f;
                            break;
                        case 2:
                        	wanderZ = 0.0f;
                            wanderX = GameState.frameTime * 0.003f;
                            break;
                    }
                }
                else {
                	wanderZ = GameState.frameTime * 0.003f;
                	wanderX = 0.0f;
                }
                break;
                
            case 3:
                
            	if (wanderer.getZ() <= -14) {
                    
            	   escapeDirection = GameState.random.nextInt(3);
                    
                    switch (escapeDirection) {
                    
                        case 0:
                        	wanderX = 0.0f;
                        	wanderZ = GameState.frameTime * 0.003f;
                            break;
                                  
                        case 1:
                        	wanderZ = 0.0f;
                            wanderX = -GameState.frameTime * 0.003f;
                            break;
                        case 2:
                        	wanderZ = 0.0f;
                            wanderX = GameState.frameTime * 0.003f;
                            break;
                    }
                }
                else {
                	wanderZ = -GameState.frameTime * 0.003f;
                	wanderX = 0;
                }                                   
                break;
         }               
    }
	
	/**
	 * Puts the ball back at its start (0.5, 2.5, 16.5), stops it and clears boost and shrink.
	 * Shrink speeds are not restored here; in update this runs after the transition block has
	 * already undone them. dirty makes steer ignore input afterwards.
	 */
	protected void reset() 
    {        
 
        ball.setPosition(0.5f, 2.5f, 16.5f);
		shrinkTimer = 0;        
		boostTimer = 0;
		shrinkActive = false;
		boostActive = false;
		velZ = 0.0f;
        velX = 0.0f;
        
        dirty = true;        
    }
	
	 
    /**
     * Puts every roller back at height 3: roller 0 at a random column centre on z -15.5, roller 1
     * at x -15.5 and the rest at x 15.5, both of these on z 0. Speed is 3 on both axes, negated
     * when the shared spawnCounter becomes odd, so successive rollers alternate direction; a
     * counter going to 5 gives -3.
     */
    protected final void placeRollers() 
    {        
    	 
        for (int i = 0; i < rollerCount; i++) {
            
            if (i == 0) {                            	
                rollers[i].setPosition(GameState.random.nextInt(34) - GameState.offsetX + 0.5f, 3.0f, -15.5f);
            
            } else if (i == 1) {
                
                rollers[i].setPosition(-15.5f, 3.0f, 0.0f);
                
            } else {
                
                rollers[i].setPosition(15.5f, 3.0f, 0.0f);
            }
        	
        	rollers[i].speedX = 3.0f;
			rollers[i].speedZ = 3.0f;
				
			GameState.spawnCounter++;
        	
        	if (GameState.spawnCounter % 2 == 1) {
        	
        		rollers[i].speedX = -3.0f;
        		rollers[i].speedZ = -3.0f;
        	}
            
            rollers[i].node.setRenderingEnable(true);
        
        } 
    }
	 
    /**
     * Draws the frame and steps the visuals: floor strips and top mesh, shadow, trail tiles,
     * enemies, falling bonuses with dust, burst and marker, and death effects. It then steps the
     * ball's animation within the selectClip window and raises the pickup effects. It also changes
     * game state: a finished roller catch places the rollers again, the first dying frame clears
     * the trail, and a finished death clip costs a life and starts the transition.
     */
    protected void render() {
        
        // Draws the wall sides from the strips that buildStrips made, so buildStrips must have run
        // before the first render.
        GameState.graphics3D.render(vertexBuffer, stripIndices, appearance, null);
        
        GameState.graphics3D.render(topMesh, transform);
        
        shadowNode.render();
        
         for (int i = 0; i < pathCount; ++i) {
             
             int xPos = pathTiles[i][1], yPos = pathTiles[i][0];
             float[] pos = { xPos - GameState.offsetX, yPos - GameState.offsetZ};
             
             pos[0] += 0.5f;
             pos[1] += 0.5f;
            
             // The lit-up part of the trail uses trailHitNode, the rest uses trailNode. Both are
             // placed at the tile centre, 1.2 up.
             if (i >= highlightStart && i <= highlightEnd) {
				         	 
				 trailHitNode.setPosition(pos[0], 1.2f,
	      	   								pos[1]);
	      	   	
	      	   	trailHitNode.render();                
             }
			 else {
			      	   	
       	   		trailNode.setPosition(pos[0], 1.2f,
      	   								pos[1]);
      	   	
      	   		trailNode.render();  
			}             
         }          
        
        for(int i = 0; i < pegCount; i++) {
        	 
        	pegs[i].render();
        }
        
        for(int i = 0; i < rollerCount; i++) {
        
        	// The catching roller animates at half the frame time; past 800 it rewinds,
        	// catchingRoller returns to -1, and all rollers are placed again.
        	if (catchingRoller == i) {
                
                rollers[i].animTime += (GameState.frameTime / 2);
        
                if (rollers[i].animTime > 800) {
                	                		
                	rollers[i].animTime = 0;                        
                    catchingRoller = -1;                        
                    placeRollers();                  	
				}

                rollers[i].node.animate(rollers[i].animTime);

			}
					                   
            rollers[i].render();        
        }
        
		// An active bonus falls 0.5 per frame with the dust effect until its height reaches 3 over
		// a wall cell or 2 elsewhere, and it spins by 300 times deltaTime degrees per frame unless
		// the game is paused.
		for (int i = 0; i < 6; i++)
		{
			if (bonusActive[i]) 
			{                     
				int xPos = (int) (GameState.bonuses[i].matrix[3] + GameState.offsetX);
				int yPos = (int) (GameState.bonuses[i].matrix[11] + GameState.offsetX);
					
				if (GameState.grid[yPos][xPos] == 1) {
					
					if (GameState.bonuses[i].matrix[7] > 3) 
					{					
						GameState.bonuses[i].matrix[7] -= 0.5f;
              
						dustNode.setPosition(GameState.bonuses[i].getX(), GameState.bonuses[i].getY(), GameState.bonuses[i].getZ());
						dustNode.animTime += GameState.frameTime;
						if (dustNode.animTime > 1000) {
							dustNode.animTime = 0;
						}
						dustNode.node.animate(dustNode.animTime);
						dustNode.render();	
					}					
				}							
		
				else if(GameState.bonuses[i].matrix[7] > 2)
				{					
					GameState.bonuses[i].matrix[7] -= 0.5f; 
			  
					dustNode.setPosition(GameState.bonuses[i].getX(), GameState.bonuses[i].getY(), GameState.bonuses[i].getZ());
						dustNode.animTime += GameState.frameTime;
						if (dustNode.animTime > 1000) {
							dustNode.animTime = 0;
						}
						dustNode.node.animate(dustNode.animTime);
						dustNode.render();
				}
					
				if (!gameScreen.paused) {
					  
					GameState.bonuses[i].rotate(GameState.deltaTime * 300.0f, 0.0f, 1.0f, 0.0f);

				}
				GameState.bonuses[i].render();
			}
		}
		
		// The burst plays for 1000 ms of frame time, then stops and rewinds.
		if (burstActive) {
            
            burstNode.animTime += GameState.frameTime;
			
			if (burstNode.animTime > 1000) {      			
				burstActive = false;
				burstNode.animTime = 0;
			}
            
			burstNode.node.animate(burstNode.animTime);
                  burstNode.render();
            
		}        
       	 
        // The marker is centred on the GameState markerX and markerZ cell and shown for 1000 ms;
        // after that it is hidden and its cell set back to -1.
        if (GameState.markerVisible) {
        	
        	markerNode.matrix[3] = (GameState.markerX - GameState.offsetX + 0.5f);
        	markerNode.matrix[11] = (GameState.markerZ - GameState.offsetZ + 0.5f);
            
            markerNode.animTime += GameState.frameTime;
            
            if (markerNode.animTime > 1000) {       
            	            	        
                GameState.markerVisible = false;
                GameState.markerX = -1;
                GameState.markerZ = -1;
                markerNode.animTime = 0;
            } 
                       
			markerNode.node.animate(markerNode.animTime);
                  markerNode.render();
            
        } 
        
        if (dying) {
            
            // Death effects show only while lives remain and secondTimer is above zero. deathNode
            // rises 0.5 per frame to 25 while timeBar is positive; otherwise loseNode rises 1 per
            // frame to 15, at which point timeUp is cleared and it stops drawing.
            if (GameState.lives > 0 && GameState.secondTimer > 0) {
            	
            	if (GameState.timeBar > 0) {
            		
            		if (deathNode.matrix[7] < 25.0f) {
            			deathNode.matrix[7] += 0.5f;
            		}
            		
            		deathNode.render();
            	}
            	else {
            		
            		if (loseNode.matrix[7] < 15.0f) {
            			loseNode.matrix[7] += 1.0f;
            		}
            		else {
            			timeUp = false;
            		}
            		
            		if (timeUp) {
            			loseNode.render();
            		}
            	}
            }
            
			// Runs once per death. Clearing dirty lets steer take input again, the trail state is
			// cleared, the trail cells are set back to free, and the death clip is chosen: 3 with
			// more than one life left, 4 on the last life.
			if (!layoutDone) {
				
				dirty = false;
				
				drawingPath = false;
				pathHit = false;
				highlightEnd = highlightStart = -1;
				
				for (int i = 0; i < pathCount; ++i) {
				
					GameState.grid[pathTiles[i][0]][pathTiles[i][1]] = 0;				
				}
				
				pathCount = 0;			
								
				if(GameState.lives > 1) {
					selectClip(3);
				} else {
					selectClip(4);									
				}		
				
				layoutDone = true;
			}			                       
        }     
                      
        if (GameState.gameMode != 2 && !gameScreen.paused && !gameScreen.showMenu) {            	
           
            // Boost runs the ball's animation 1.5 times faster: a 40 ms frame adds 60.
            ball.animTime += (boostActive) ? (3 * GameState.frameTime) / 2 : 
									  GameState.frameTime;
                           
    
            // When the death clip runs past its window, a life is lost and the transition starts.
            // The clock is raised to at least 30 s in stages 0 and 1 and 45 s later, so 12 s
            // becomes 30 s. A time-out death waits until timeUp has been cleared above.
            if (ball.animTime > rangeMax && dying && GameState.lives > 0 && !timeUp) {                	
                
            	GameState.lives--;						
                transitioning = true;				
				dying = false;				
				timeUp = false;		
				
				if (GameState.levelIndex < 2) {					
					GameState.timeLeft = (GameState.timeLeft > 30) ? 
												GameState.timeLeft : 30;
				}					
				else {					
					GameState.timeLeft = (GameState.timeLeft > 45) ? 
												GameState.timeLeft : 45;
				}		
            }                    
            
            // With no lives left, a time outside the window is pinned at 10500. Otherwise it
            // restarts at rangeMin, except that after the death cleanup a run past rangeMax sets
            // both animTime and rangeMin to 1200.
            if (GameState.lives == 0) {
            
                if (ball.animTime > rangeMax || ball.animTime < rangeMin) 
                {          
                    ball.animTime = 10500;
                }
            }
            else if (ball.animTime > rangeMax || ball.animTime < rangeMin) 
            {        	  
            
            if(layoutDone && ball.animTime > rangeMax) 
            {						   	
            	ball.animTime = rangeMin = 1200;               	
            }           
            else 
            {                                        	 						
            	ball.animTime = rangeMin;
            }    
            } 

            ball.node.animate(ball.animTime);
        }        
		
		// Each shown pickup effect rises 0.5 per frame and is drawn until it reaches height 20,
		// then it is hidden.
		for (int i = 0; i < 5; ++i) {
			
			if (pickupShown[i]) {    
				
				if (pickupEffects[i].matrix[7] < 20.0f) {
					
					pickupEffects[i].matrix[7] += 0.5f;
					pickupEffects[i].render();
				}
				else {           					
            		pickupShown[i] = false;
            	}				
			}			
		}
	}
  
    /**
     * Drops this object's scene and board references and the shared static arrays, including
     * GameState.grid, so update, steer and render would fail on null after it.
     */
    protected void dispose() 
    {                 
    	trailHitNode = null;
		trailNode = null;
		floorMesh = null;
        GameState.grid = null;
        vertexArray = null;
        normalBuffer = null;
        vertexBuffer = null;
        colorBytes = null;
        pathTiles = null;
        ball = null;
        appearance = null;
        pathCache = null;
        deathNode = null;
        stripIndices = null;
        indexBuffer = null;
        topMesh = null;
        shadowNode = null;
        loseNode = null;
        crusher = null;
        wanderer = null;
        pegs = null;
        rollers = null;
        topMesh = null;
        burstNode = null;
        dustNode = null;
		pickupEffects = null;
		pickupShown = null;        
        markerNode = null;        
    }
	
	/**
	 * Gives the first three morph targets of the burst mesh the same default colour;
	 * burstNode.node must be a MorphingMesh with at least three targets, or the cast or the lookup
	 * throws.
	 */
	private void setMorphColor(int color) {
	
		for (int i = 0; i < 3; ++i) {
   			
			((MorphingMesh) burstNode.node).getMorphTarget(i).setDefaultColor(color); 			
		}
	}
}
