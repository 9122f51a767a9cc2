/*
 * Runs the scripted story events of each game phase from four int tables. Map entries point at
 * events, and each event row points at an optional condition row and an effect row. Callers pick
 * an event with setCurrentNo, which also switches GameCanvas to EVENT, and then call
 * processCurrent. processCurrent uses GameCanvas.getPhase() to choose a phase handler; it checks
 * the event's state and prerequisites, marks the event done, applies its effect flags, then makes
 * fixed tile, sprite, music or state changes when the effect carries 0x80. loadChapterTables must
 * run when a phase starts, because it copies the map and event presets and creates the Timer that
 * phase 1 timed events use. All this state lives in the static mapTable and one shared instance,
 * whose setState and getState a Timer thread also calls.
 */
import java.util.Timer;
import java.util.TimerTask;

public final class EventManager {
    /**
     * Created eagerly when the class initialises, so the constructor reads GameCanvas.getPhase()
     * only once, at first use of EventManager. Later phase changes reach the tables only through
     * loadChapterTables.
     */
    private static final EventManager instance = new EventManager();
    /**
     * Holds the Timer for the timed events of phase 1. loadChapterTables creates it for phase 1
     * and sets it to null for phase 2. Events 25 and 26 of phase 1 therefore need
     * loadChapterTables to have run for phase 1 before they are processed.
     */
    Timer tmAlert = null;
    
    /**
     * Starts at 0, a value setCurrentNo rejects, so it points at row 0 only until the first
     * setCurrentNo call.
     */
    private int currentNo = 0; //Index of the current event entry in the event table

    /**
     * Map table of the current phase.
     * [i][0], [i][1]: Used as tile coordinates.
     * [i][2]: Event linked to the entry.
     */
    public static int[][] mapTable = null;
    
    /**
     * Event table representing event entries.
     * [i][0]: Event type: 1: simple, 2: with conditions, 3: timed
     * [i][1]: Pointer to condition (simple if -1, otherwise points to index of conditionTable)
     * [i][2]: Pointer to effectTable
     * [i][3]: Status: 1: locked, 2: unlocked, 3: done.
     * [i][4]: Stage of the event
     * [i][5]: Pending flag
     */
    private int[][] eventTable = null;

    /**
     * Condition table, indexed by eventTable[i][1]
     * [i][0]: Condition type, 1 together with event 5: the hero must carry an item
     * [i][1,3,5,7,9..]: Event that must be done
     * [i][2,4,6,8,10..]: Command shown if that event is not done, -1 for none
     */
    private int[][] conditionTable = null;

    /**
     * Effect table, indexed by eventTable[i][2]
     * [i][0]: Effect flags: 0x01 dialog, 0x02 cartoon, 0x04 unlock event, 0x08 map change,
     *         0x10 command, 0x20 unlock events 13 and 17 to 22, 0x40 game screen, 0x80 environment update
     * [i][1]: Dialog id (game id with 0x40)
     * [i][2]: Cartoon id
     * [i][3]: Event to unlock
     * [i][4]: Map table entry to change
     * [i][5]: New event number for that entry
     * [i][6]: Command id
     */
    private int[][] effectTable = null;

    /**
     * Map table preset of phase 1
     */
    public static int[][] tableSet1 = {
        {1, 1, 0, 1, 1, 0},
        {5, 7, 14, 0x0073, 0x0032, 0},
        {5, 8, 14, 0x0073, 0x0032, 0},
        {5, 10, 19, 0x00a0, 0x0040, 0},
        {8, 3, 1, 0x0035, 0x007B, 0},
        {8, 4, 1, 0x0035, 0x007B, 0},
        {9, 3, 2, 0x0038, 0x0086, 0},
        {9, 4, 2, 0x0038, 0x0086, 0},
        {17, 3, 18, 0x0030, 0x010c, 0},
        {16, 4, 5, 0x0038, 0x0110, 0},
        {17, 4, 5, 0x0038, 0x0110, 0},
        {8, 15, 20, 0x00ef, 0x0080, 0},
        {8, 16, 20, 0x00ef, 0x0080, 0},
        {8, 17, 21, 0x0117, 0x006d, 0},
        {8, 18, 21, 0x0117, 0x006d, 0},
        {6, 23, 4, 0x0178, 0x0050, 0},
        {6, 24, 4, 0x0178, 0x0050, 0},
        {4, 25, 22, 0x0190, 0x0040, 0},
        {9, 12, 8, 0x00c0, 0x0090, 0},
        {9, 12, 8, 0x00c0, 0x0090, 0},
        {12, 6, 23, 0x0060, 0x00c0, 0},
        {12, 7, 23, 0x0060, 0x00c0, 0},
        {20, 6, 13, 0x0068, 0x0140, 0},
        {20, 7, 13, 0x0068, 0x0140, 0},
        {7, 23, 9, 0x0170, 0x0070, 0},
        {7, 24, 10, 0x0180, 0x0066, 0},
        {0x0e, 0x01, 0x18, 0x0010, 0x00dc, 0x0000}
    };        

    /**
     * Row i describes event i. The accessors' bounds checks start at 1, so row 0 is only seen
     * while currentNo still holds its initial 0. Example: row 8 {2,4,8,2,0,0} is a conditional
     * event with condition row 4, effect row 8, unlocked state and no pending flag.
     */
    private int[][] eventTableSet1 = {              
        {1, 1, 1, 1, 1, 1},
        {2, -1, 1, 2, 0, 0},
        {2, -1, 2, 2, 0, 0},
        {2, -1, 3, 1, 0, 0},
        {2, -1, 4, 1, 0, 0},
        {2, -1, 5, 1, 0, 0},
        {1, -1, 6, 1, 0, 0},
        {1, -1, 7, 1, 0, 0},
        {2, 4, 8, 2, 0, 0},
        {2, -1, 9, 1, 0, 0},
        {2, -1, 10, 1, 0, 1},
        {1, -1, 11, 1, 0, 0},
        {1, -1, 12, 1, 0, 0},
        {2, 2, 13, 1, 0, 0},
        {2, -1, 14, 1, 0, 1},
        {2, -1, 15, 1, 0, 1},
        {2, -1, 16, 1, 0, 1},
        {2, 1, 17, 1, 0, 1},
        {2, -1, 18, 1, 0, 1},
        {2, -1, 19, 1, 0, 1},
        {2, -1, 20, 1, 0, 1},
        {2, -1, 21, 1, 0, 1},
        {2, -1, 22, 1, 0, 1},
        {2, 3, 23, 2, 0, 0},
        {2, -1, 24, 1, 0, 1},
        {3, -1, 25, 2, 0, 0},
        {3, -1, 0, 2, 0, 0}
    };

    /**
     * Pairs after column 0 are (event that must be done, command to show). Example: event 17 links
     * to row 1 {0,19,16}, so it completes only once event 19 is done, and otherwise it shows
     * command 16.
     */
    private int[][] conditionTableSet1 = {
        {0, 0, 0}, 
        {0, 19, 16},
        {0, 17, 3, 22, 4},
        {0, 1, 5, 2, 5},
        {0, 24, 6},
    };

    /**
     * Row 0 has flags 0, so an event whose link resolves to 0 applies no effect. Example: 156 is
     * 0x9C, which combines command (0x10), unlock (0x04), map change (0x08) and the environment
     * step (0x80).
     */
    private int[][] effectTableSet1 = {
        {0,1},
        {16, 0, 0, 0x0017, 0x00, 0, 0x09},
        {16, 0, 0, 0x0017, 0x00, 0, 0x09},
        {156, 0, 0, 0x10, 0x01, 0x10, 0x08},
        {6, 0, 1, 6},
        {6, 0, 1, 6},
        {132, 0, 0, 0x0e},
        {132, 0, 0, 0x0f},
        {156, 0, 3, 0x09, 0x01, 0x10, 0x11},
        {20, 0, 0, 10, 0, 0, 0x0b},        
        {134, 0, 4, 0x0b},        
        {156, 0, 0, 0x03, 0x13, 0x03, 0x0c},
        {6, 0, 0, 0x10},
        {128},
        {141, 1, -1, 7, 1, 15},
        {142, 2, 2, 24, 0x13, 0x08},
        {169, 3, 0, 0, 1, 17},
        {0x01, 0x02, 0, 0, 0, 0, 0},
        {0x10, 0, 0, 0, 0, 0, 14},
        {0x10, 0, 0, 0, 0, 0, 13},
        {0x10, 0, 0, 0, 0, 0, 15},
        {192, 1, 0, 0, 0, 0, -1},
        {192, 2, 0, 0, 0, 0, -2},
        {132, 00, 0, 5},
        {20, 0, 0, 8, 0, 0, 10},
        {0x10, 0, 0, 0, 0, 0, 0},            
    };

    /**
     * Map table preset of phase 2
     */
    public static int[][] tableSet2 = {
        {1, 1, 0, 0, 0, 0},
        {14, 02, 01, 28, 214, 4},
        {14, 03, 01, 28, 214, 4},
        {14, 04, 01, 28, 214, 4},
        {10, 03, 22, 0x0030, 160, 4},
        {06, 03, 26, 0x0030, 96, 4},
        {01, 04, 03, -1, -1, 4},
        {01, 05, 03, -1, -1, 4},         
        {01, 06, 03, -1, -1, 4}, 
        {03, 04, 04, -1, -1, 4},
        {03, 05, 04, -1, -1, 4},          
        {03, 06, 04, -1, -1, 4},  
        {19, 04, 05, -1, -1, 4}, 
        {19, 05, 05, -1, -1, 4},         
        {19, 06, 05, -1, -1, 4},                
        {10, 03, 06, 48, 149, 3},
        {13, 03, 07, 48, 197, 3},
        {07, 07, 8, 112, 102, 3},
        {11, 07, 9, 112, 160, 3},
        {4, 2, 10, 0x0026, 0x002a, 3},
        {11, 02, 21, 32, 176, 3},
        {14, 02, 27, 32, 224, 3},
        {01, 04, 12, -1, -1, 3},                 
        {01, 05, 12, -1, -1, 3},          
        {01, 06, 12, -1, -1, 3},    
        {03, 04, 13, -1, -1, 3},   
        {03, 05, 13, -1, -1, 3},          
        {03, 06, 13, -1, -1, 3},   
        {8, 9, 14, 144, 119, 2},
        {10, 3, 15, 0x0030, 144, 2},
        {05, 2, 16, 0x0022, 70, 2},
        {05, 3, 17, 0x0030, 80, 2},
        {03, 07, 18, 112, 48, 2},
        {5, 8, 24, 0x0080, 80, 2},
        {7, 5, 25, -1, -1, 2},    
        {7, 6, 25, -1, -1, 2},          
        {7, 7, 25, -1, -1, 2},    
        {7, 8, 25, -1, -1, 2},
        {01, 04, 19, -1, -1, 2},         
        {01, 05, 19, -1, -1, 2},         
        {01, 06, 19, -1, -1, 2},          
        {03, 04, 20, -1, -1, 2},          
        {03, 05, 20, -1, -1, 2},          
        {03, 06, 20, -1, -1, 2}, 
        {04, 05, 23, -1, -1, 1},
        {03, 07, 28, 112, 48, 5},
        {17, 04, 29, 80, 256, 5},
        {17, 05, 29, 80, 256, 5},
        {17, 06, 29, 80, 256, 5},
        {04, 04, 32, 64, 64, 1},
    };

    /**
     * Column 4 is compared with GameCanvas.stage by isPendingEvent. Example: row 16
     * {2,-1,16,2,2,1} is pending only while the stage is 2. Row 2 uses condition 6, so event 2
     * waits for event 9.
     */
    private int[][] eventTableSet2 = {
        {1, 1, 1, 1, 1, 1},
        {2, -1, 1, 2, 4, 0},
        {2, 6, 2, 2, 4, 0},
        {2, -1, 3, 2, 4, 0},
        {2, -1, 4, 2, 4, 0},
        {2, 5, 5, 1, 4, 0},
        {2, -1, 6, 2, 3, 0},
        {2, -1, 7, 2, 3, 0},
        {2, -1, 8, 2, 3, 0},
        {2, 7, 9, 2, 3, 0},
        {2, -1, 10, 2, 3, 0},
        {2, -1, 11, 1, 3, 0},
        {2, -1, 12, 2, 3, 0},
        {2, 1, 13, 2, 3, 0},
        {2, -1, 14, 2, 2, 0},
        {2, -1, 15, 2, 2, 0},
        {2, -1, 16, 2, 2, 1},
        {2, -1, 17, 1, 2, 0},
        {2, -1, 18, 1, 2, 1},
        {2, -1, 19, 2, 2, 0},
        {2, 3, 20, 1, 2, 0},
        {2, -1, 21, 1, 3, 1},
        {2, -1, 22, 1, 4, 1},
        {2, -1, 23, 1, 1, 0},
        {2, -1, 24, 1, 2, 1},        
        {1, -1, 25, 1, 2, 0},          
        {2, -1, 26, 1, 4, 1},        
        {2, -1, 27, 1, 3, 1},
        {2, 8, 28, 1, 5, 1},
        {2, -1, 29, 2, 5, 1},
        {1, -1, 30, 2, 5, 0},
        {2, -1, 31, 1, 3, 0},
        {2, -1, 32, 1, 1, 1},        
        {2, 4, 33, 1, 5, 1}
    };

    /**
     * A row only has to reach the highest index that its flags read. Example: {0x82,0,4} needs
     * only [2] for cartoon 4. Row 1, 0x0d, shows dialog 1, unlocks event 9 and relinks map entry 1
     * to event 2. Rows 1 to 3 of tableSet2 all point at event 1, so all three move to event 2.
     */
    private int[][] effectTableSet2 = {
        {0,1},
        {0x0d, 1, 0, 9, 1, 2},
        {0x90, 0, 0, 0 ,0, 0, 1},
        {0x82, 0, 4},
        {0x82, 0, 5},
        {0x80},
        {1, 3},
        {1, 4},
        {1, 5},
        {0x85, 2, 0, 2},
        {1, 6},
        {0x82, 0, 3},
        {0x82, 0, 4},
        {0x82, 0, 5},
        {1, 7},
        {1, 9},
        {0x1c, 0, 0, 0x0b, 0x13, 0x0b, 0x03},
        {0x10, 0, 0, 0, 0, 0, 0x04},
        {0x40, 1},
        {0x82, 0, 4},
        {0x82, 0, 5},
        {0x10, 0, 0, 0, 0, 0, 0x07},
        {0x10, 0, 0, 0, 0, 0, 0x08},
        {0x82, 0, 2},
        {0x10, 0, 0, 0, 0, 0, 0x09},
        {0x82, 0, 1},
        {0x10, 0, 0, 0, 0, 0, 0x0a},
        {0x10, 0, 0, 0, 0, 0, 0x0b},
        {0x40, 2},   
        {0x9c, 0, 0, 0x1c, 0x2f, 0x21, 0x06},
        {0x06, 0, 0x07, 0x1d},
        {1, 0x0b},
        {0x10, 0, 0, 0, 0, 0, 0x0c},
        {0x80}
    };

    /**
     * A command of -1 means an unmet condition only returns the canvas to PLAY. Example: row 5
     * {0,32,-1} waits silently for event 32.
     */
    private int[][] conditionTableSet2 = {
        {0, 0, 0},   
        {0, 10, 0x02},
        {0, 17, 0x05},
        {0, 18, 0x06},
        {0, 28, 0x06},
        {0, 32, -1},
        {0, 9, 0x0d},
        {0, 1, 0x0e},
        {0, 29, -1},
    };   

    /**
     * Map table preset of phase 3
     */
    public static int[][] tableSet3 = {
        {1, 1, 0, 0, 0, 0},
        {10, 04, 01, 0x0040, 160, 1},
        {13, 04, 02, -1, -1, 2},
        {14, 04, 02, -1, -1, 2},
        {15, 04, 02, -1, -1, 2},
        {25, 19, 03, 0x0138, 0x0190, 2},
        {25, 20, 03, 0x0138, 0x0190, 2},
        {26, 21, 04, 0x0158, 0x0190, 3},
        {26, 22, 04, 0x0158, 0x0190, 3},
        {03, 22, 05, 0x0160, 64, 4},
        {04, 22, 05, 0x0160, 64, 4},
        {05, 22, 05, 0x0160, 64, 4},
        {13, 03, 07, 48, 224, 4},
        {14, 03, 07, 48, 224, 4},
        {15, 03, 07, 48, 224, 4},
        {17, 13, 06, 0x00d0, 272, 7},
        {14, 21, 8, -1, -1, 5},
        {15, 21, 8, -1, -1, 5},
        {16, 21, 8, -1, -1, 5},
        {07, 11, 9, 0x00b0, 112, 5},
        {23, 12, 10, 0x00c0, 368, 5}, 
        {14, 21, 11, -1, -1, 6},
        {15, 21, 11, -1, -1, 6},
        {16, 21, 11, -1, -1, 6},
        {06, 13, 12, 0x00d0, 96, 6},     
        {06, 03, 13, 48, 96, 8},
        {14, 9, 14, 0x0090, 224, 8},
        {6, 26, 15, 0x01a0, 96, 8},  
        {6, 26, 15, 0x01a0, 96, 8},                 
        {5, 24, 16, 0x0180, 80, 8},                  
        {9, 15, 18, 0x00f0, 144, 7}
    };

    /**
     * Rows 1 and 18 both link effect 1, so both show command 1. Row 5 uses condition 1 and row 7
     * uses condition 2.
     */
    private int[][] eventTableSet3 = {
        {1, 1, 1, 1, 1, 1},
        {2, -1, 01, 2, 1, 1},
        {1, -1, 02, 1, 2, 0},
        {2, -1, 03, 2, 2, 1},
        {2, -1, 04, 2, 3, 1},
        {2, 01, 05, 2, 4, 1},
        {2, -1, 06, 2, 7, 1},
        {2, 02, 07, 2, 4, 1},
        {1, -1, 8, 2, 5, 0},
        {2, -1, 9, 2, 5, 1},
        {2, -1, 10, 2, 5, 1},
        {1, -1, 11, 2, 6, 0},
        {2, -1, 12, 2, 6, 1},
        {2, -1, 13, 2, 8, 1},
        {2, -1, 14, 2, 8, 1},
        {2, -1, 15, 2, 8, 1},
        {2, -1, 16, 2, 8, 1},
        {1, -1, 17, 2, 6, 0},
        {2, -1, 01, 2, 7, 1}
    };

    /**
     * 0x82 shows a cartoon and then takes the environment step. 0x90 shows a command and then
     * takes the environment step. A plain 2 shows only the cartoon.
     */
    private int[][] effectTableSet3 = {
        {0,1},
        {0x10, 0, 0, 0, 0, 0, 0x01},
        {0x82, 0, 1},
        {0x10, 0, 0, 0, 0, 0, 0x02},
        {0x10, 0, 0, 0, 0, 0, 0x03},
        {0x90, 0, 0, 0, 0, 0, 0x0e},
        {0x10, 0, 0, 0, 0, 0, 0x04},
        {0x90, 0, 0, 0, 0, 0, 0x0f},
        {2, 0, 2},
        {0x10, 0, 0, 0, 0, 0, 0x05},
        {0x10, 0, 0, 0, 0, 0, 0x06},
        {2, 0, 3},
        {2, 0, 4},
        {0x10, 0, 0, 0, 0, 0, 0x07},
        {0x10, 0, 0, 0, 0, 0, 0x08},
        {0x90, 0, 0, 0, 0, 0, 0x09},
        {0x10, 0, 0, 0, 0, 0, 0x0a},
        {2, 0, 5}
    };


    /**
     * Row 1 {0,3,0x0b,4,17} needs events 3 and 4 done, showing command 11 or command 17 for
     * whichever is missing first.
     */
    private int[][] conditionTableSet3 = {
        {0, 0, 0},
        {0, 3, 0x0b, 4, 17},
        {0, 6, 0x0c}
    };  

    /**
     * Map table preset of phase 4
     */
    public static int[][] tableSet4 = {
        {1, 1, 0, 0, 0, 0},
        {17, 31, 02, 0x01f0, 256, 1},
        {9 , 10, 06, 0x00a0, 140, 3},
        {11, 12, 05, 0x00c0, 172, 4},
        {11, 12, 03, 0x00c0, 172, 8},
        {12, 04, 04, 64, 188, 7},
        {13, 04, 07, 64, 204, 6},
        {13, 04, 11, 64, 204, 10},
        {21, 23, 8, 0x0150, 0x0150, 5},
        {30, 8, 12, 0x0080, 480, 2},
        { 4, 20, 13, 0x0140, 0x0040, 3},
        { 6, 9, 14, 0x0090, 0x0060, 5},
        {15, 29, 15, 0x01d0, 240, 5}
    };

    /**
     * Rows 3 to 5 link effects 5, 4 and 3 in that order, and rows 7 and 11 share effect 7. Only
     * row 2 has a condition.
     */
    private int[][] eventTableSet4 = {
        {1, 1, 1, 1, 1, 1},
        {1, -1, 01, 2, 2, 0},
        {2, 1, 02, 2, 1, 1},
        {2, -1, 05, 2, 8, 1},
        {2, -1, 04, 2, 7, 1},
        {2, -1, 03, 2, 4, 1},
        {2, -1, 06, 2, 3, 1},
        {2, -1, 07, 2, 6, 1},
        {1, -1, 8, 2, 2, 0},
        {1, -1, 9, 2, 2, 0},
        {1, -1, 10, 2, 2, 0},
        {2, -1, 07, 2, 10, 1},
        {2, -1, 11, 2, 2, 1},
        {2, -1, 12, 2, 3, 1},
        {2, -1, 13, 2, 5, 1},
        {2, -1, 14, 2, 5, 1}
    };

    /**
     * Row 8 {0} carries no flags, so event 8 is only marked done.
     */
    private int[][] effectTableSet4 = {
        {0,01},
        {1, 01},
        {2, 0, 01},
        {2, 0, 05},
        {2, 0, 06},
        {2, 0, 07},
        {2, 0, 8},
        {0x82, 0, 0x09},
        {0},
        {0x82, 0, 0x02},
        {0x82, 0, 0x04},
        {0x10, 0, 0, 0, 0, 0, 0x02},
        {0x10, 0, 0, 0, 0, 0, 0x03},
        {0x10, 0, 0, 0, 0, 0, 0x04},
        {0x10, 0, 0, 0, 0, 0, 0x05},
    };

    /**
     * Row 1 {0,1,1} makes event 2 wait for event 1, showing command 1 until then.
     */
    private int[][] conditionTableSet4 = {
        {0, 0, 0},   
        {0, 1, 1}
    };  

    /**
     * Map table preset of phase 5
     */
    public static int[][] tableSet5 = {
        {1, 1, 0, 0, 0, 0},
        {29, 9,  01, 0x0090, 448, 1},
        {2 , 28, 02, 448, 0x0010, 1},
        {29, 45, 03, 0x02d0, 448, 1},
        {10, 35, 04, 0x0230, 144, 1},
        {12, 06, 05, 96, 192,    1},
        {19, 21, 06, 0x0150, 0x0130, 1},
        {3,  31, 07, 496, 0x0030, 1},
        {54, 21, 8, 0x0150, 864, 1},
        {46, 25, 9, 400, 0x02e0, 1},
        {19, 32, 10, 0x0200, 0x0130, 1},
        {3, 33,  11, 0x0210, 0x0030, 1},
        {22, 44, 12, 0x02c0, 0x0160, 1},
        {39, 39, 13, 0x0270, 624, 1},
    };

    /**
     * Every event starts unlocked with stage 1. Events 9 to 13 reuse effects 6, 5, 6, 8 and 7, and
     * row 14 is a simple event.
     */
    private int[][] eventTableSet5 = {
        {1, 1, 1, 1, 1, 1},
        {2, -1, 1, 2, 1, 1},
        {2, -1, 2, 2, 1, 1},
        {2, -1, 3, 2, 1, 1},
        {2, -1, 4, 2, 1, 1},
        {2, -1, 5, 2, 1, 1},
        {2, -1, 6, 2, 1, 1},
        {2, -1, 7, 2, 1, 1},
        {2, -1, 8, 2, 1, 1},
        {2, -1, 6, 2, 1, 1},
        {2, -1, 5, 2, 1, 1},
        {2, -1, 6, 2, 1, 1},
        {2, -1, 8, 2, 1, 1},
        {2, -1, 7, 2, 1, 1},
        {1, -1, 9, 2, 1, 0},
    };

    /**
     * 0x90 shows command [6] and takes the environment step. 0x81 on row 9 shows dialog 1 and
     * takes the environment step.
     */
    private int[][] effectTableSet5 = {
        {0,1},
        {0x90, 0, 0, 0 ,0, 0, 5},
        {0x90, 0, 0, 0 ,0, 0, 5},
        {0x90, 0, 0, 0 ,0, 0, 5},
        {0x90, 0, 0, 0 ,0, 0, 6},
        {0x10, 0, 0, 0, 0, 0, 1},
        {0x10, 0, 0, 0, 0, 0, 2},
        {0x10, 0, 0, 0, 0, 0, 3},
        {0x10, 0, 0, 0, 0, 0, 4},
        {0x81, 1},
    };

    /**
     * Every event row of phase 5 past row 0 has condition -1, so this table is not read in phase
     * 5.
     */
    private int[][] conditionTableSet5 = {
        {0, 0, 0}
    };  

    /** 
     * Creates a new instance of EventManager
     */
    private EventManager() {
        // Phases 1 to 3 point mapTable and eventTable at the presets themselves, not at copies, so
        // changes made before loadChapterTables land in the preset arrays. Phases 4, 5 and any
        // other value leave the tables null here.
        switch (GameCanvas.getPhase()) {
            case 1:
                mapTable = tableSet1;
                eventTable = eventTableSet1;
                conditionTable = conditionTableSet1;
                effectTable = effectTableSet1;
                break;
            case 2:
                mapTable = tableSet2;
                eventTable = eventTableSet2;
                conditionTable = conditionTableSet2;
                effectTable = effectTableSet2;
                break;
            case 3:
                mapTable = tableSet3;
                eventTable = eventTableSet3;
                conditionTable = conditionTableSet3;
                effectTable = effectTableSet3;
                break;
            default:
                break;
        }
    }

    /**
     * Every caller shares this one instance, with its current tables and currentNo.
     */
    public static final EventManager getInstance() {
        return instance;
    }

    /**
     * Rebuilds the working tables for the current phase. Each copy sizes its rows from row 1 of
     * the preset, which holds because every map and event preset row has six entries. Any phase
     * outside 1 to 5 leaves the tables unchanged.
     */
    public final void loadChapterTables() {
        switch (GameCanvas.getPhase()) {
            case 1:
                if (tmAlert != null) {
                    tmAlert.cancel();
                }
                // Timer.cancel discards tasks still scheduled from an earlier run of phase 1, such
                // as the 40 s or 15 s alerts, before a fresh Timer replaces it.
                tmAlert = new Timer();
                
                mapTable = new int[tableSet1.length][tableSet1[1].length];        
                for (int i = 0; i < mapTable.length; i++)
                    for (int j = 0; j < mapTable[i].length; j++) {
                        mapTable[i][j] = tableSet1[i][j]; 
                    }
                eventTable = new int[eventTableSet1.length][eventTableSet1[1].length];  
                for (int i = 0; i < eventTable.length; i++)
                    for (int j = 0; j < eventTable[i].length; j++) {
                        eventTable[i][j] = eventTableSet1[i][j]; 
                    }
                // These two are shared rather than copied, because this class only reads condition
                // and effect rows.
                conditionTable = conditionTableSet1;
                effectTable = effectTableSet1;
                break;
            case 2:
                // Phase 2 has no timed events, so the Timer reference is dropped. Phases 3 to 5
                // leave whatever tmAlert holds.
                tmAlert = null;
                
                mapTable = new int[tableSet2.length][tableSet2[1].length];        
                for (int i = 0; i < mapTable.length; i++)
                    for (int j = 0; j < mapTable[i].length; j++) {
                        mapTable[i][j] = tableSet2[i][j]; 
                    }
                eventTable = new int[eventTableSet2.length][eventTableSet2[1].length];    
                for (int i = 0; i < eventTable.length; i++)
                    for (int j = 0; j < eventTable[i].length; j++) {
                        eventTable[i][j] = eventTableSet2[i][j]; 
                    }
                conditionTable = conditionTableSet2;
                effectTable = effectTableSet2;
                break; 
            case 3:
                mapTable = new int[tableSet3.length][tableSet3[1].length];        
                for (int i = 0; i < mapTable.length; i++)
                    for (int j = 0; j < mapTable[i].length; j++) {
                        mapTable[i][j] = tableSet3[i][j]; 
                    }
                eventTable = new int[eventTableSet3.length][eventTableSet3[1].length]; 
                for (int i = 0; i < eventTable.length; i++)
                    for (int j = 0; j < eventTable[i].length; j++) {
                        eventTable[i][j] = eventTableSet3[i][j]; 
                    }
                conditionTable = conditionTableSet3;
                effectTable = effectTableSet3;
                break;
            case 4:
                mapTable = new int[tableSet4.length][tableSet4[1].length]; 
                for (int i = 0; i < mapTable.length; i++)
                    for (int j = 0; j < mapTable[i].length; j++) {
                        mapTable[i][j] = tableSet4[i][j]; 
                    }
                eventTable = new int[eventTableSet4.length][eventTableSet4[1].length];  
                for (int i = 0; i < eventTable.length; i++)
                    for (int j = 0; j < eventTable[i].length; j++) {
                        eventTable[i][j] = eventTableSet4[i][j]; 
                    }
                conditionTable = conditionTableSet4;
                effectTable = effectTableSet4;
                break;
            case 5:
                mapTable = new int[tableSet5.length][tableSet5[1].length]; 
                for (int i = 0; i < mapTable.length; i++)
                    for (int j = 0; j < mapTable[i].length; j++) {
                        mapTable[i][j] = tableSet5[i][j]; 
                    }
                eventTable = new int[eventTableSet5.length][eventTableSet5[1].length];  
                for (int i = 0; i < eventTable.length; i++)
                    for (int j = 0; j < eventTable[i].length; j++) {
                        eventTable[i][j] = eventTableSet5[i][j]; 
                    }
                conditionTable = conditionTableSet5;
                effectTable = effectTableSet5;
                break;
            default:
                break;
        }
    }

    /**
     * Processes the current event entry, indexed by currentNo, with the handler of the current phase.
     */
    public final void processCurrent() {

        // Each handler reads eventTable[currentNo][0], so the tables for this phase must already
        // be loaded. Phases outside 1 to 5 do nothing.
        switch (GameCanvas.getPhase()) {
            case 1: processPhase1();break;
            case 2: processPhase2();break;
            case 3: processPhase3();break;
            case 4: processPhase4();break;
            case 5: processPhase5();break;
        }
    }

    /**
     * Reads row currentNo and its effect flags, so it throws while the tables are null, for
     * example when the constructor ran in phase 4 or 5 before loadChapterTables.
     */
    public final String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("CurrentEvent: \n");
        buff.append("No: ");buff.append(currentNo);buff.append("\n");
        buff.append("State: ");buff.append(eventTable[currentNo][3] +"\n");
        buff.append("EffectType: ");buff.append(effectTable[resolveLink(currentNo)][0] +"\n");
        buff.append("eventCheck: ");buff.append(eventTable[currentNo][1] +"\n");
        return buff.toString(); 
    }

    /**
     * Function that returns the state of the event entry.
     * @param eventNo - The event entry number needs to be checked.
     * @return The state of the given event entry.
     */
    public final int getState(int eventNo) {
        // Accepts 1 to length - 1. With the 27 rows of phase 1, getState(26) is valid and
        // getState(27) throws.
        if (eventNo < 1 || eventNo > eventTable.length - 1) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return eventTable[eventNo][3];
    }

    /**
     * @return The event entry that processCurrent() handles, or last handled.
     */
    public final int getCurrentNo() {
        return currentNo;
    }

    /**
     * Function that sets the state of the event entry.
     * @param eventNo - The event entry needs to be altered.
     * @param state - The state the event entry will be altered to.
     */
    public final synchronized void setState(int eventNo, byte state) {
        if (eventNo < 1 || eventNo > eventTable.length - 1) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // This is synchronized because the phase 1 timer task calls setState from the Timer's own
        // thread. The byte value is widened into the int table.
        eventTable[eventNo][3] = state;
    }

    /**
     * Selects the event entry that processCurrent() will handle.
     * @param no The event entry to process.
     */
    public final void setCurrentNo(int no) {
        if (no < 1 || no > eventTable.length - 1) {
            throw new ArrayIndexOutOfBoundsException();
        }
        currentNo = no;
        // Changing the current entry also puts GameCanvas into state EVENT.
        GameCanvas.setGameState(GameCanvas.EVENT);
    }

    /**
     * Function that checks the stage of the event entry
     * @param no - Target entry
     * @param stage - The stage to compare with
     * @return True if <tt>eventTable[no][4]</tt> is equal to <tt>stage</tt>
     */
    public final boolean isInStage(int no, int stage) {
        // Example: in phase 3, event 6 {2,-1,06,2,7,1} is in stage 7 and not in any other stage.
        if (no < 1 || no > eventTable.length - 1) {
            throw new ArrayIndexOutOfBoundsException();
        }
        if (eventTable[no][4] == stage) {
            return true;
        }
        return false;
    }

    /**
     * Function that resolves the effect table entry of an event.
     * @param e - Event to be checked
     * @return The effect table index of the event, or 0 if it is out of range.
     */
    private final int resolveLink(int e) {
        // Any link outside 1 to effectTable.length - 1 becomes row 0, whose flags are 0. Example:
        // phase 1 event 26 links to 0, so only its timed task does anything.
        if (eventTable[e][2] < 1 || eventTable[e][2] > effectTable.length - 1) {
            return 0;
        }
        return eventTable[e][2];
    }

    /**
     * Types 1 and 2 pass through the shared readiness checks. Type 3 events are handled only for
     * entries 25 and 26; they schedule work instead of completing, so their state is left as it is
     * and the canvas returns to PLAY at once.
     */
    private void processPhase1() {
        switch (eventTable[currentNo][0]) {
            case 1:
                if (isStateReady()) {
                    completePhase1Event();
                }
                break;
            case 2:
                if (isPrerequisiteMet()) {
                    completePhase1Event();
                }
                break;
            case 3://Timed Event
                switch (currentNo) {
                    case 25: 
                        // Runs on the Timer thread 40000 ms later, hence the Sync setters. If
                        // neither event 1 nor event 2 is done by then, command 7 is shown. Each
                        // processCurrent call while currentNo is 25 schedules another such task.
                        tmAlert.schedule(new TimerTask() {public final void run() {
                            if ((getState(1) != 3) && (getState(2) != 3)) {
                                GameCanvas.setStateSync(GameCanvas.SHOW);
                                GameCanvas.setModeStepSync(GameCanvas.COMMAND, 7);   
                            }
                        }}, 40000);
                        GameCanvas.setGameState(GameCanvas.PLAY);
                        break;
                    case 26: 
                        // After 15000 ms the task itself marks event 26 done, clears tile (9,12),
                        // plays cartoon 6, stops the music and clears running.
                        tmAlert.schedule(new TimerTask() {public final void run() {
                            setState(26, (byte) 3);
                            TileMap.tileMap[9][12] = 0;
                            GameCanvas.setStateSync(GameCanvas.SHOW);
                            GameCanvas.setModeStepSync(GameCanvas.CARTOON, 6);
                            GameCanvas.stopMusic();
                            GameCanvas.running = false;
                        }}, 15000);
                        GameCanvas.setGameState(GameCanvas.PLAY);
                        break;
                    default: break;
                }
                break; 
        }    
    }

    /**
     * Phases 2 to 5 handle only types 1 and 2. Any other type leaves the game state as it was,
     * EVENT after setCurrentNo.
     */
    private void processPhase2() {
        switch (eventTable[currentNo][0]) {
            case 1:
                if (isStateReady()) {
                    completePhase2Event();
                }
                break;
            case 2:
                if (isPrerequisiteMet()) {
                    completePhase2Event();
                }
                break;
        }
    }

    private void processPhase3() {
        switch (eventTable[currentNo][0]) {
            case 1:
                if (isStateReady()) {
                    completePhase3Event();
                }
                break;
            case 2:
                if (isPrerequisiteMet()) {
                    completePhase3Event();
                }
                break;
        }
    }
    
    private void processPhase4() {
        switch (eventTable[currentNo][0]) {
            case 1:
                if (isStateReady()) {
                    completePhase4Event();
                }
                break;
            case 2:
                if (isPrerequisiteMet()) {
                    completePhase4Event();
                }
                break;
        }
    }
        
        
    private void processPhase5() {
        switch (eventTable[currentNo][0]) {
            case 1:
                if (isStateReady()) {
                    completePhase5Event();
                }
                break;
            case 2:
                if (isPrerequisiteMet()) {
                    completePhase5Event();
                }
                break;
        }
    }

    /**
     * PLAY is set first so that applyEffectFlags can replace it with SHOW, and the 0x80 step can
     * replace it with CHAPTER_CLEARED. The done mark comes before applyEffectFlags so that a game
     * screen effect can set it back to 2.
     */
    private void completePhase1Event() { 
        GameCanvas.setGameState(GameCanvas.PLAY);
        eventTable[currentNo][3] = 3;
        applyEffectFlags();
        // In phase 1 only effect 16 carries this bit: 169 is 0x80, 0x20, 0x08 and 0x01 combined.
        // Event 16 therefore shows dialog 3, relinks map entry 1 to event 17, unlocks these
        // events, and stops the music below.
        if ((effectTable[resolveLink(currentNo)][0] & 0x20) == 32) { //Unlock events 13 and 17 to 22
            for (int i = 17; i <= 22; i++) {
                setState(i, (byte) 2);
            }
            setState(13, (byte) 2);
            TileMap.panelHidden = true;
        }         
        // The cleared tiles match the event's map entries. Event 23 has mapTable rows {12,6,23}
        // and {12,7,23}, and event 8 has rows {9,12,8}.
        if ((effectTable[resolveLink(currentNo)][0] & 0x80) == 128) { //Check if the environment is to be updated or not
            if (currentNo == 23) { 
                TileMap.tileMap[12][7] = 0;
                TileMap.tileMap[12][6] = 0;
                TileMap.needsRedraw = true; 
            } else if (currentNo == 8) {
                TileMap.tileMap[9][12] = 0;
                TileMap.panelHidden = true;
            } else if (currentNo == 21 || currentNo == 22) {
                // Events 21 and 22 stay unlocked while their game screen shows; closed, it is done.
                eventTable[currentNo][3] = 2;
            } else if (currentNo == 10) {
                // Event 10 restores tile (9,12) to 2, the tile that event 8 and the timed event 26
                // set to 0.
                TileMap.tileMap[9][12] = 2;
                TileMap.panelHidden = false;
            } else if (currentNo == 3) {
                //No environment change
            } else if (currentNo == 13) {
                GameCanvas.setGameState(GameCanvas.CHAPTER_CLEARED);
            } else if (currentNo == 6) {
                GameCanvas.playMusic((byte) 1, -1, true);
                GameCanvas.running = true;
            } else if (currentNo == 7) {
                GameCanvas.playMusic((byte) 1, -1, true);
                GameCanvas.running = true;
            } else if (currentNo == 14) {
                GameCanvas.stopMusic();
                GameCanvas.running = false;
            } else if (currentNo == 15) {
                GameCanvas.stopMusic();
                GameCanvas.running = false;
            } else if (currentNo == 11) {
                // Event 11 also unlocks event 16, whose own completion stops the music again.
                setState(16, (byte) 2);
                GameCanvas.playMusic((byte) 1, -1, true);
                GameCanvas.running = true;
            } else if (currentNo == 16) {
                GameCanvas.stopMusic();
                GameCanvas.running = false;
            }
        }   
    }

    /**
     * Follows the same order as phase 1: PLAY, done mark, effect flags, then per-event changes for
     * effects that carry 0x80.
     */
    private void completePhase2Event() {
        GameCanvas.setGameState(GameCanvas.PLAY);
        eventTable[currentNo][3] = 3;
        applyEffectFlags();
        if ((effectTable[resolveLink(currentNo)][0] & 0x80) == 128) { //Check if the environment is to be updated or not
            switch (currentNo) {
                case 2:
                    TileMap.tileMap[11][7] = 0;
                    break;
                case 3:
                    // Zeroes (1,4) to (1,6), the three map entries that tableSet2 gives to event
                    // 3. Events 12 and 19 clear the same tiles below.
                    for (int i = 4; i < 7; i++) {
                        TileMap.tileMap[1][i] = 0;
                    }
                    break;
                case 4:
                    for (int i = 4; i < 7; i++) {
                        TileMap.tileMap[3][i] = 0;
                    }
                    break;
                case 5:
                    break;
                case 9:
                    // Map entry 18, preset {11,7,9}, is pointed at event 0x1f (31), and that event
                    // is unlocked. The tile that led to event 9 now leads to event 31.
                    mapTable[18][2] = 0x1f;
                    setState(0x1f, (byte) 2);
                    break;
                case 11: 
                    // Event 11 goes back to locked right after being marked done. A fixed group of
                    // events is unlocked or marked done in one step, including 1, 2, 6 to 9, 14
                    // and 15.
                    setState(11, (byte) 1);
                    setState(18, (byte) 2);
                    setState(20, (byte) 2);
                    setState(21, (byte) 2);
                    setState(22, (byte) 2);                           
                    setState(23, (byte) 2);
                    setState(31, (byte) 3);
                    setState(1,  (byte) 3);
                    setState(2,  (byte) 3);
                    for (int i = 6; i < 10; i++) {
                        setState(i,  (byte) 3);
                    }
                    setState(14, (byte) 3);  
                    setState(15, (byte) 3);
                    TileMap.tileMap[11][7] = 0;
                    break;
                case 12:
                    for (int i = 4; i < 7; i++) {
                        TileMap.tileMap[1][i] = 0;
                    }
                    break;
                case 13:
                    for (int i = 4; i < 7; i++) {
                        TileMap.tileMap[3][i] = 0;
                    }
                    break;
                case 19:
                    for (int i = 4; i < 7; i++) {
                        TileMap.tileMap[1][i] = 0;
                    }
                    break;
                case 20:
                    for (int i = 4; i < 7; i++) {
                        TileMap.tileMap[3][i] = 0;
                    }
                    break;
                case 23:
                    setState(5, (byte) 2);
                    setState(24, (byte) 2);
                    setState(25, (byte) 2);
                    setState(26, (byte) 2);
                    setState(27, (byte) 2);
                    // The coordinates come from preset row 44, {4,5,23}, the map entry of event
                    // 23, rather than from the working copy, so tile (4,5) is cleared.
                    TileMap.tileMap[tableSet2[44][0]][tableSet2[44][1]] = 0;
                    break;
                case 25: 
                    Sprite sprite = new Sprite((byte) 1);
                    sprite.enterState((byte) 1, 0x10, 0x00b0, (byte) 3, (byte) 2);
                    sprite.reset();
                    // The new sprite is reset and then appended to the shared GameCanvas.sprites
                    // list.
                    GameCanvas.sprites.addElement(sprite);
                    break; 
                case 29:
                    setState(28, (byte) 2);
                    setState(33, (byte) 2); 
                    break;
                case 33:
                    // CHAPTER_CLEARED replaces the PLAY or SHOW set earlier in this call.
                    GameCanvas.setGameState(GameCanvas.CHAPTER_CLEARED);
                    GameCanvas.paused = false;
                    break;
            }
        }
    }

    /**
     * Uses the phase 1 order: PLAY, done mark, effect flags, then changes for effects with 0x80,
     * which in phase 3 are 0x82 and 0x90.
     */
    private void completePhase3Event() { 
        GameCanvas.setGameState(GameCanvas.PLAY);
        eventTable[currentNo][3] = 3;
        applyEffectFlags();
        if ((effectTable[resolveLink(currentNo)][0] & 0x80) == 128) {
            switch (currentNo) {
                case 2:
                case 5:
                    // Events 2 and 5 both clear (3,22) to (5,22), the three map entries that
                    // tableSet3 gives to event 5.
                    for (int i = 3; i <= 5; i++) {
                        TileMap.tileMap[i][22] = 0;
                    }
                    break;
                case 7:
                    // Clears (13,3) to (15,3), the three map entries of event 7.
                    for (int i = 13; i <= 15; i++) {
                        TileMap.tileMap[i][3] = 0;
                    }
                    break;
                case 15:
                    // Two sprites are added here, without the reset call used in phase 2.
                    Sprite sprite = new Sprite((byte) 1);
                    sprite.enterState((byte) 1, 0x00b0, 0x0130, (byte) 3, (byte) 8);
                    GameCanvas.sprites.addElement(sprite);
                    sprite = new Sprite((byte) 1);
                    sprite.enterState((byte) 1, 0x0140, 0x0150, (byte) 2, (byte) 8);
                    GameCanvas.sprites.addElement(sprite);    
                    break;       
            }
        }
    }

    /**
     * Events 7 and 11 share effect 7, cartoon 9 with 0x80, and the tile (13,4). Finishing either
     * marks both done, so the other can no longer pass the unlocked check.
     */
    private void completePhase4Event() { 
        GameCanvas.setGameState(GameCanvas.PLAY);
        eventTable[currentNo][3] = 3;
        applyEffectFlags();
        if ((effectTable[resolveLink(currentNo)][0] & 0x80) == 128) { 
            switch (currentNo) {
                case 7:
                case 11:
                    eventTable[11][3] = 3;
                    eventTable[7][3] = 3;
                    break;
                case 9:
                case 10:
                    // Events 9 and 10 both add this sprite. Whichever finishes first marks the
                    // other done, so the other's later processing fails the state check and adds
                    // no second sprite.
                    Sprite sprite = new Sprite((byte) 4);
                    sprite.enterState((byte) 4, 0x0180, 0x0150, (byte) 1, (byte) 5);
                    GameCanvas.sprites.addElement(sprite);  
                    switch (currentNo) {
                        case 9:
                            eventTable[10][3] = 3;
                            break;
                        case 10:
                            eventTable[9][3] = 3;
                    }
            }
        }
    }
        
    /**
     * Events 1 to 4 link effects with 0x90, so each shows a command and then clears tiles. Event
     * 1, for example, shows command 5 and zeroes (29,1) to (29,6) and (28,6).
     */
    private void completePhase5Event() { 
        GameCanvas.setGameState(GameCanvas.PLAY);
        eventTable[currentNo][3] = 3;
        applyEffectFlags();
        if ((effectTable[resolveLink(currentNo)][0] & 0x80) == 128) { //Check if the environment is to be updated or not
            switch (currentNo) {
                case 1:
                    for (int i = 1; i <= 6; i++) {
                        TileMap.tileMap[29][i] = 0;
                    }
                    TileMap.tileMap[28][6] = 0;
                    break;
                case 2:
                    for (int i = 35; i <= 38; i++) {
                        TileMap.tileMap[13][i] = 0;
                    }
                    TileMap.tileMap[12][38] = 0;
                    break;
                case 3:
                    for (int i = 35; i <= 41; i++) {
                        TileMap.tileMap[29][i] = 0;
                    }
                    TileMap.tileMap[28][41] = 0;
                    break;
                case 4:
                    // Clears the block of rows 6 to 7 by columns 26 to 31, twelve tiles in all.
                    for (int i = 6; i <= 7; i++)
                        for (int j = 26; j <= 31; j++) {
                            TileMap.tileMap[i][j] = 0;
                        }
                    break;
                case 14:
                    // Event 14 links effect 9, 0x81, so dialog 1 is shown and then this sprite is
                    // added.
                    Sprite sprite = new Sprite((byte) 5);
                    sprite.enterState((byte) 5, 0x0160, 0x0190, (byte) 1, (byte) 1);
                    GameCanvas.sprites.addElement(sprite);  
                    break;
            } 
        } 
    }

    /**
     * The four display flags form an else-if chain in the order dialog 0x01, cartoon 0x02, command
     * 0x10, game screen 0x40, so at most one of them is shown. Unlock 0x04 and map change 0x08 are
     * checked after that. Example: phase 1 event 3 uses effect 156 (0x9C), so command 8 is shown,
     * event 16 is unlocked, and map entry 1 moves to event 16.
     */
    private void applyEffectFlags() {
        //Dialog, cartoon, command or game screen
        if ((effectTable[resolveLink(currentNo)][0] & 0x01) == 1) {
            GameCanvas.setModeStep(GameCanvas.DIALOG, effectTable[resolveLink(currentNo)][1]);
            GameCanvas.setGameState(GameCanvas.SHOW);
            System.out.println ("EFFECTDIALOG");
        } else if ((effectTable[resolveLink(currentNo)][0] & 0x02) == 2) { //if cartoon effect flagged
            GameCanvas.setModeStep(GameCanvas.CARTOON, effectTable[resolveLink(currentNo)][2]);
            GameCanvas.setGameState(GameCanvas.SHOW);
            Assets.cartoonState = 0;
            System.out.println ("EFFECTCARTOON"); 
            
        } else if ((effectTable[resolveLink(currentNo)][0] & 0x10) == 16) {
            GameCanvas.setModeStep(GameCanvas.COMMAND, effectTable[resolveLink(currentNo)][6]);
            GameCanvas.setGameState(GameCanvas.SHOW);  
            System.out.println ("EFFECTCOMMAND");
        } else if ((effectTable[resolveLink(currentNo)][0] & 0x40) == 64) {
            // The game screen branch returns early, so unlock and map change flags on the same
            // effect never run. It also puts the event back to unlocked (2) until the game
            // screen is played through: GameCanvas then marks it done.
            GameCanvas.setModeStep(GameCanvas.GAME_SCREEN, effectTable[resolveLink(currentNo)][1]);
            GameCanvas.setGameState(GameCanvas.SHOW);
            // This overwrites the done (3) state set by the caller while the game screen shows.
            eventTable[currentNo][3] = 2;  
            System.out.println ("EFFECTGAME");
            return;
        }
        //activateEvents
        if ((effectTable[resolveLink(currentNo)][0] & 0x04) == 4) {    
            // The target row is written directly, without the bounds check of setState, so [3]
            // must be a valid eventTable index.
            int eventToUnlock = effectTable[resolveLink(currentNo)][3]; 
            eventTable[eventToUnlock][3] = 2;
            System.out.println ("EFFECTEVENT");
        }
        //Relink the map entries that share the event of the target entry
        if ((effectTable[resolveLink(currentNo)][0] & 0x08) == 8) { 
            // key is a mapTable row index. value is the new event number, cast to byte, so it must
            // stay within -128 to 127.
            int key = effectTable[resolveLink(currentNo)][4]; 
            byte value = (byte) effectTable[resolveLink(currentNo)][5];
            // Other rows are relinked first and the key row last, so every comparison still sees
            // the old event. Example: phase 1 effect 3 has key 1 and value 16; rows 1 and 2 both
            // hold event 14, so both end up at 16.
            for (int i = 0; i < mapTable.length; i++) { //For each mapTable
                if (mapTable[key][2] == mapTable[i][2] && key != i)
                    mapTable[i][2] = value;
            }
            mapTable[key][2] = value;
            System.out.println ("EFFECTMAP");  
        }
    }

    /**
     * A function to check the state of the current entry from an event
     * @return Whether the event table's 4th item is set to unlocked (2) and the condition is set to -1.
     */ 
    private boolean isStateReady() {
        // A simple event is ready only when it is unlocked (2) and has no condition (-1).
        // Otherwise the canvas goes back to state PLAY.
        if (eventTable[currentNo][3] == 2 && eventTable[currentNo][1] == -1) {
            return true;
        }
        GameCanvas.setGameState(GameCanvas.PLAY);
        return false;
    }    

    /**
     * Function that checks the current event entry, where the linked conditionTable entry is resolved and checked. 
     * @return true if the entry is unlocked and all events of its condition have been completed (3)
     */
    private boolean isPrerequisiteMet() {
        // Unlike isStateReady, this passes both with condition -1 and with a met condition. A
        // locked or done status sends the canvas back to PLAY.
        if (eventTable[currentNo][3] == 2) {
            if (eventTable[currentNo][1] == -1) { 
                return true;
            } else {
                return checkPrerequisites(eventTable[currentNo][1]);
            }
        } else {
            GameCanvas.setGameState(GameCanvas.PLAY);
            return false;
        }
    }  

    /**  
     * Function that checks for the conditions an event entry requires.
     * @param link - Index into the condition table.
     * @return Whether the conditions are matched
     */

    private boolean checkPrerequisites(int link) {
        // The item check applies only when the row type is 1 and the current event is 5. It
        // returns without changing the game state.
        if (conditionTable[link][0] == 1 
            && currentNo == 5
        ) { 
            if (Hero.items.contains(Item.bladeItem)) {
                return true;
            } else {
                return false;
            }
        } else {
            // Pairs are read from index 1 in steps of 2, so a row needs an odd length, and the
            // first event not yet done ends the scan. Example: phase 1 event 13 uses
            // {0,17,3,22,4}; it shows command 3 while 17 is not done, and command 4 once 17 is
            // done but 22 is not.
            for (int j = 1; j < conditionTable[link].length; j += 2) {
                if (eventTable[conditionTable[link][j]][3] != 3) {
                    // PLAY is set first, and SHOW follows only when a command exists. With -1 the
                    // canvas simply returns to PLAY.
                    GameCanvas.setGameState(GameCanvas.PLAY);            
                    if (conditionTable[link][j + 1] != -1) {
                        GameCanvas.setModeStep(GameCanvas.COMMAND, conditionTable[link][j + 1]);
                        GameCanvas.setGameState(GameCanvas.SHOW);
                    }
                    return false;
                }
            }
            return true;
        }
    }  

    public final void clearPendingFlag(int no) {
        if (no < 1 || no > eventTable.length - 1) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Only type 2 rows have their flag cleared. Other types are left as they are, without an
        // error.
        if (eventTable[no][0] == 2) {
            eventTable[no][5] = 0;
        }
    }

    public final boolean isPendingEvent(int no) {
        if (no < 1 || no > eventTable.length - 1) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // All four must hold: type 2, unlocked, flag 1, and a stage column equal to
        // GameCanvas.stage. Example: phase 2 event 16 {2,-1,16,2,2,1} is pending while the stage
        // is 2, until clearPendingFlag(16) or a state change.
        if (eventTable[no][0] == 2 && eventTable[no][3] == 2 && eventTable[no][5] == 1 && eventTable[no][4] == GameCanvas.stage) {
            return true;
        }
        return false;
    }
}
