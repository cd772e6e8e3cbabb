/*
 * Declares twelve int arrays and a larger set of int index constants, all public static final, and
 * gives each its value in the single static block when the class is first initialized. The arrays
 * are built in locals and then published to their fields, and the index constants are small
 * numbers from 0 to 14. Nothing in this class pairs an index constant with a particular array, so
 * an index only means something where other code reads it against one. The class declares no
 * methods.
 */
package app.res.ids;

public final class AttrIds {
  /**
   * A final array field fixes only which array is referenced. The entries are written once in the
   * static block, and an entry is picked out by its position, which is what the index constants
   * below count.
   */
  public static final int[] attrIdsA;
  public static final int[] attrIdsA0;
  public static final int[] attrIdsE;
  public static final int[] attrIdsF0;
  public static final int[] attrIdsJ0;
  public static final int[] attrIdsL;
  public static final int[] attrIdsN0;
  public static final int[] attrIdsQ;
  /**
   * Fifteen entries, the longest array here, and the only one in which indexG0 = 14, the largest
   * index value, is in range.
   */
  public static final int[] attrIdsR0;
  public static final int[] attrIdsT;
  public static final int[] attrIdsW;
  /**
   * Thirteen entries at positions 0 to 12; indexA through indexK run from 2 to 12, ending on its
   * last position.
   */
  public static final int[] attrIdsX;
  /**
   * Index constants are blank finals assigned in the static block rather than in their
   * declarations, so they are not compile-time constants. Other classes read them at run time,
   * which first initializes this class, and they cannot serve as switch case labels.
   */
  public static final int indexA;
  public static final int indexA0;
  public static final int indexB;
  public static final int indexB0;
  public static final int indexC;
  public static final int indexC0;
  public static final int indexD;
  public static final int indexD0;
  public static final int indexE;
  public static final int indexE0;
  public static final int indexF;
  public static final int indexF0;
  public static final int indexG;
  public static final int indexG0;
  public static final int indexH;
  public static final int indexI;
  public static final int indexJ;
  public static final int indexK;
  public static final int indexM;
  public static final int indexN;
  public static final int indexO;
  public static final int indexP;
  public static final int indexQ;
  public static final int indexR;
  public static final int indexS;
  public static final int indexT;
  public static final int indexU;
  public static final int indexV;
  public static final int indexX;
  public static final int indexY;
  public static final int indexZ;

  public static final int indexSmallB;

  public static final int indexSmallB0;

  public static final int indexSmallC;

  public static final int indexSmallC0;

  public static final int indexSmallD;

  public static final int indexSmallD0;

  public static final int indexSmallE0;

  public static final int indexSmallF;

  public static final int indexSmallG;

  public static final int indexSmallG0;

  public static final int indexSmallH;

  public static final int indexSmallH0;

  public static final int indexSmallI;

  public static final int indexSmallI0;

  public static final int indexSmallJ;

  public static final int indexSmallK;

  public static final int indexSmallK0;

  public static final int indexSmallL;

  public static final int indexSmallL0;

  public static final int indexSmallM;

  public static final int indexSmallM0;

  public static final int indexSmallN;

  public static final int indexSmallO;

  public static final int indexSmallO0;

  public static final int indexSmallP;

  public static final int indexSmallP0;

  public static final int indexSmallQ0;

  public static final int indexSmallR;

  public static final int indexSmallS;

  public static final int indexSmallS0;

  public static final int indexSmallT0;

  public static final int indexSmallU;

  public static final int indexSmallU0;

  public static final int indexSmallV;

  public static final int indexSmallV0;

  public static final int indexSmallW;

  public static final int indexSmallW0;

  public static final int indexSmallX0;

  public static final int indexSmallY;

  public static final int indexSmallY0;

  public static final int indexSmallZ;

  public static final int indexSmallZ0;

  static {
    // Each array is filled in a local and only then stored in its field, so every field is
    // assigned exactly once, as Java requires for a blank static final. The blocks run in a
    // different order from the declarations, which does not matter because no block reads another
    // field.
    int[] arrayOfInt3 = new int[3];
    arrayOfInt3[0] = 2130968576;
    arrayOfInt3[1] = 2130968577;
    arrayOfInt3[2] = 2130968578;
    attrIdsA = arrayOfInt3;
    // Entries in every array here are in ascending order. Inserting a value in the middle shifts
    // all later entries up by one, so an index constant pointing past that spot would then select
    // a different entry.
    int[] arrayOfInt2 = new int[11];
    arrayOfInt2[0] = 2130968701;
    arrayOfInt2[1] = 2130968702;
    arrayOfInt2[2] = 2130968703;
    arrayOfInt2[3] = 2130969336;
    arrayOfInt2[4] = 2130969337;
    arrayOfInt2[5] = 2130969338;
    arrayOfInt2[6] = 2130969339;
    arrayOfInt2[7] = 2130969613;
    arrayOfInt2[8] = 2130969614;
    arrayOfInt2[9] = 2130969615;
    arrayOfInt2[10] = 2130969616;
    attrIdsE = arrayOfInt2;
    int[] arrayOfInt1 = new int[2];
    arrayOfInt1[0] = 2130969005;
    arrayOfInt1[1] = 2130969013;
    attrIdsQ = arrayOfInt1;
    int[] arrayOfInt10 = new int[3];
    arrayOfInt10[0] = 2130968938;
    arrayOfInt10[1] = 2130969659;
    arrayOfInt10[2] = 2130969660;
    attrIdsT = arrayOfInt10;
    int[] arrayOfInt9 = new int[13];
    arrayOfInt9[0] = 2130968675;
    arrayOfInt9[1] = 2130968676;
    arrayOfInt9[2] = 2130968677;
    arrayOfInt9[3] = 2130968678;
    arrayOfInt9[4] = 2130968679;
    arrayOfInt9[5] = 2130968680;
    arrayOfInt9[6] = 2130968681;
    arrayOfInt9[7] = 2130968682;
    arrayOfInt9[8] = 2130968980;
    arrayOfInt9[9] = 2130968981;
    arrayOfInt9[10] = 2130969186;
    arrayOfInt9[11] = 2130969821;
    arrayOfInt9[12] = 2130969822;
    attrIdsX = arrayOfInt9;
    int[] arrayOfInt8 = new int[10];
    arrayOfInt8[0] = 2130969162;
    arrayOfInt8[1] = 2130969163;
    arrayOfInt8[2] = 2130969164;
    arrayOfInt8[3] = 2130969165;
    arrayOfInt8[4] = 2130969166;
    arrayOfInt8[5] = 2130969167;
    arrayOfInt8[6] = 2130969168;
    arrayOfInt8[7] = 2130969169;
    arrayOfInt8[8] = 2130969170;
    arrayOfInt8[9] = 2130969171;
    attrIdsL = arrayOfInt8;
    int[] arrayOfInt7 = new int[3];
    arrayOfInt7[0] = 2130969465;
    arrayOfInt7[1] = 2130969466;
    arrayOfInt7[2] = 2130969467;
    attrIdsW = arrayOfInt7;
    int[] arrayOfInt6 = new int[4];
    arrayOfInt6[0] = 2130968704;
    arrayOfInt6[1] = 2130969442;
    arrayOfInt6[2] = 2130969556;
    arrayOfInt6[3] = 2130969670;
    attrIdsA0 = arrayOfInt6;
    int[] arrayOfInt5 = new int[4];
    arrayOfInt5[0] = 2130969662;
    arrayOfInt5[1] = 2130969663;
    arrayOfInt5[2] = 2130969664;
    arrayOfInt5[3] = 2130969665;
    attrIdsF0 = arrayOfInt5;
    int[] arrayOfInt4 = new int[3];
    arrayOfInt4[0] = 2130969672;
    arrayOfInt4[1] = 2130969673;
    arrayOfInt4[2] = 2130969674;
    attrIdsJ0 = arrayOfInt4;
    int[] arrayOfInt15 = new int[3];
    arrayOfInt15[0] = 2130969183;
    arrayOfInt15[1] = 2130969304;
    arrayOfInt15[2] = 2130969752;
    attrIdsN0 = arrayOfInt15;
    int[] arrayOfInt14 = new int[15];
    arrayOfInt14[0] = 2130969022;
    arrayOfInt14[1] = 2130969309;
    arrayOfInt14[2] = 2130969310;
    arrayOfInt14[3] = 2130969312;
    arrayOfInt14[4] = 2130969313;
    arrayOfInt14[5] = 2130969314;
    arrayOfInt14[6] = 2130969315;
    arrayOfInt14[7] = 2130969341;
    arrayOfInt14[8] = 2130969342;
    arrayOfInt14[9] = 2130969343;
    arrayOfInt14[10] = 2130969344;
    arrayOfInt14[11] = 2130969345;
    arrayOfInt14[12] = 2130969346;
    arrayOfInt14[13] = 2130969347;
    arrayOfInt14[14] = 2130969726;
    attrIdsR0 = arrayOfInt14;
    // Index values repeat across names: indexA, indexO and indexSmallH0 are all 2, and indexG,
    // indexU and indexA0 are all 8. Editing one of them never changes another that happens to hold
    // the same number.
    indexA = 2;
    indexA0 = 8;
    indexB = 3;
    indexB0 = 9;
    indexC = 4;
    indexC0 = 10;
    indexD = 5;
    indexD0 = 11;
    indexE = 6;
    indexE0 = 12;
    indexF = 7;
    indexF0 = 13;
    indexG = 8;
    indexG0 = 14;
    indexH = 9;
    indexI = 10;
    indexJ = 11;
    indexK = 12;
    // indexM through indexV count 0 to 9, one for each position of a ten-entry array; attrIdsL is
    // the only ten-entry array here.
    indexM = 0;
    indexN = 1;
    indexO = 2;
    indexP = 3;
    indexQ = 4;
    indexR = 5;
    indexS = 6;
    indexT = 7;
    indexU = 8;
    indexV = 9;
    // indexX, indexY and indexZ cover 0 to 2, the full range of each of the five three-entry
    // arrays.
    indexX = 0;
    indexY = 1;
    indexZ = 2;
    indexSmallB = 0;
    indexSmallB0 = 0;
    indexSmallC = 1;
    indexSmallC0 = 1;
    indexSmallD = 2;
    indexSmallD0 = 2;
    indexSmallE0 = 3;
    // indexSmallF through indexSmallP take 0 to 10, which is eleven positions, the length of
    // attrIdsE.
    indexSmallF = 0;
    indexSmallG = 1;
    indexSmallG0 = 0;
    indexSmallH = 2;
    indexSmallH0 = 2;
    indexSmallI = 3;
    indexSmallI0 = 3;
    indexSmallJ = 4;
    indexSmallK = 5;
    indexSmallK0 = 0;
    indexSmallL = 6;
    indexSmallL0 = 1;
    indexSmallM = 7;
    indexSmallM0 = 2;
    indexSmallN = 8;
    indexSmallO = 9;
    indexSmallO0 = 0;
    indexSmallP = 10;
    indexSmallP0 = 1;
    indexSmallQ0 = 2;
    indexSmallR = 0;
    indexSmallS = 1;
    // indexSmallS0 through indexSmallZ0 run from 0 to 7 in steps of one. The largest,
    // indexSmallZ0, needs at least eight entries, which only attrIdsE, attrIdsL, attrIdsX and
    // attrIdsR0 have.
    indexSmallS0 = 0;
    indexSmallT0 = 1;
    indexSmallU = 0;
    indexSmallU0 = 2;
    indexSmallV = 1;
    indexSmallV0 = 3;
    indexSmallW = 2;
    indexSmallW0 = 4;
    indexSmallX0 = 5;
    indexSmallY = 0;
    indexSmallY0 = 6;
    indexSmallZ = 1;
    indexSmallZ0 = 7;
  }
}
