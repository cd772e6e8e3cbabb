/*
 * Holds two kinds of constant lookup data, all static and final and readable without an instance:
 * int index constants and int arrays of attribute ids. The class comment ties them to reading
 * styled attributes. An array names the attributes to read, and an index constant then picks one
 * result by its zero-based position in that array. Neither kind records which array an index
 * belongs to, so each pairing exists only where a caller uses them together. Every array lists its
 * ids in strictly ascending order with no repeats, and every index constant lies between 0 and 61.
 */
package app.resources.ids;

/**
 * Attribute indices and attribute id arrays used to read styled attributes.
 */
public final class ResourceIds {

  /**
   * Each index constant is a zero-based position, so a value only fits an array with more entries
   * than that value. For example, 5 used with styleableFirst (eight entries) selects 2130969305,
   * while used with styleableSecond (two entries) it runs past the end. Many constants share a
   * value (A3, A4 and A7 are all 0), so equal values say nothing about naming the same attribute.
   */
  public static final int styleableIndexA = 5;
  public static final int styleableIndexA0 = 17;
  public static final int styleableIndexA1 = 14;
  public static final int styleableIndexA2 = 6;
  public static final int styleableIndexA3 = 0;
  public static final int styleableIndexA4 = 0;
  public static final int styleableIndexA5 = 3;
  public static final int styleableIndexA6 = 13;
  public static final int styleableIndexA7 = 0;
  public static final int styleableIndexB = 6;
  public static final int styleableIndexB0 = 18;
  public static final int styleableIndexB1 = 15;
  public static final int styleableIndexB2 = 7;
  public static final int styleableIndexB3 = 1;
  public static final int styleableIndexB5 = 4;
  public static final int styleableIndexB6 = 14;
  public static final int styleableIndexB7 = 1;
  public static final int styleableIndexC = 7;
  public static final int styleableIndexC0 = 19;
  public static final int styleableIndexC1 = 16;
  public static final int styleableIndexC2 = 8;
  public static final int styleableIndexC4 = 0;
  public static final int styleableIndexC5 = 5;
  public static final int styleableIndexC6 = 15;
  public static final int styleableIndexC7 = 2;
  public static final int styleableIndexD = 8;
  public static final int styleableIndexD0 = 20;
  public static final int styleableIndexD2 = 9;
  public static final int styleableIndexD3 = 0;
  public static final int styleableIndexD4 = 1;
  public static final int styleableIndexD5 = 6;
  public static final int styleableIndexD6 = 16;
  public static final int styleableIndexD7 = 3;
  public static final int styleableIndexE = 9;
  public static final int styleableIndexE0 = 21;
  public static final int styleableIndexE1 = 0;
  public static final int styleableIndexE2 = 10;
  public static final int styleableIndexE3 = 1;
  public static final int styleableIndexE4 = 2;
  public static final int styleableIndexE5 = 7;
  public static final int styleableIndexE6 = 17;
  public static final int styleableIndexE7 = 4;
  public static final int styleableIndexF = 10;
  public static final int styleableIndexF0 = 22;
  public static final int styleableIndexF1 = 1;
  public static final int styleableIndexF2 = 11;
  public static final int styleableIndexF4 = 3;
  public static final int styleableIndexF5 = 8;
  public static final int styleableIndexF6 = 18;
  public static final int styleableIndexF7 = 5;
  public static final int styleableIndexG2 = 12;
  public static final int styleableIndexG3 = 0;
  public static final int styleableIndexG4 = 4;
  public static final int styleableIndexG5 = 9;
  public static final int styleableIndexG6 = 19;
  public static final int styleableIndexG7 = 6;
  public static final int styleableIndexG0 = 23;
  /**
   * Declaration order does not follow value: H is 0 right after G0 is 23, so neighbouring lines
   * give no hint of which array a constant pairs with.
   */
  public static final int styleableIndexH = 0;
  public static final int styleableIndexH0 = 24;
  public static final int styleableIndexH1 = 1;
  public static final int styleableIndexH2 = 13;
  public static final int styleableIndexH3 = 1;
  public static final int styleableIndexH4 = 5;
  public static final int styleableIndexH5 = 10;
  public static final int styleableIndexH6 = 20;
  public static final int styleableIndexI = 1;
  public static final int styleableIndexI0 = 25;
  public static final int styleableIndexI1 = 2;
  public static final int styleableIndexI2 = 14;
  public static final int styleableIndexI3 = 2;
  public static final int styleableIndexI4 = 6;
  public static final int styleableIndexI5 = 11;
  public static final int styleableIndexI6 = 21;
  public static final int styleableIndexJ = 2;
  public static final int styleableIndexJ0 = 26;
  public static final int styleableIndexJ1 = 3;
  public static final int styleableIndexJ2 = 15;
  public static final int styleableIndexJ4 = 7;
  public static final int styleableIndexJ5 = 12;
  public static final int styleableIndexJ6 = 22;
  public static final int styleableIndexK = 3;
  public static final int styleableIndexK0 = 27;
  public static final int styleableIndexK1 = 4;
  public static final int styleableIndexK3 = 0;
  public static final int styleableIndexK2 = 16;
  public static final int styleableIndexK5 = 13;
  public static final int styleableIndexK4 = 8;
  public static final int styleableIndexK6 = 23;
  public static final int styleableIndexL = 4;
  public static final int styleableIndexL0 = 28;
  public static final int styleableIndexL2 = 19;
  public static final int styleableIndexL3 = 1;
  public static final int styleableIndexL4 = 9;
  public static final int styleableIndexL5 = 14;
  public static final int styleableIndexL6 = 24;
  public static final int styleableIndexM = 5;
  public static final int styleableIndexM0 = 29;
  public static final int styleableIndexM1 = 0;
  public static final int styleableIndexM2 = 20;
  public static final int styleableIndexM3 = 2;
  public static final int styleableIndexM5 = 15;
  public static final int styleableIndexM6 = 25;
  public static final int styleableIndexN = 6;
  public static final int styleableIndexN0 = 30;
  public static final int styleableIndexN1 = 1;
  public static final int styleableIndexN3 = 3;
  public static final int styleableIndexN4 = 2;
  public static final int styleableIndexN5 = 16;
  public static final int styleableIndexN6 = 26;
  public static final int styleableIndexO = 7;
  public static final int styleableIndexO0 = 31;
  public static final int styleableIndexO2 = 0;
  public static final int styleableIndexO3 = 4;
  public static final int styleableIndexO4 = 3;
  public static final int styleableIndexO5 = 17;
  public static final int styleableIndexO6 = 27;
  public static final int styleableIndexP = 8;
  public static final int styleableIndexP0 = 32;
  public static final int styleableIndexP1 = 0;
  public static final int styleableIndexP2 = 1;
  public static final int styleableIndexP3 = 5;
  public static final int styleableIndexP5 = 18;
  public static final int styleableIndexP6 = 28;
  public static final int styleableIndexQ = 9;
  public static final int styleableIndexQ0 = 33;
  public static final int styleableIndexQ1 = 1;
  public static final int styleableIndexQ2 = 2;
  public static final int styleableIndexQ3 = 6;
  public static final int styleableIndexQ4 = 1;
  public static final int styleableIndexQ5 = 19;
  public static final int styleableIndexQ6 = 29;
  public static final int styleableIndexR = 10;
  public static final int styleableIndexR0 = 34;
  public static final int styleableIndexR1 = 2;
  public static final int styleableIndexR3 = 7;
  public static final int styleableIndexR4 = 2;
  public static final int styleableIndexR5 = 20;
  public static final int styleableIndexR6 = 30;
  public static final int styleableIndexS = 11;
  public static final int styleableIndexS0 = 35;
  public static final int styleableIndexS1 = 3;
  public static final int styleableIndexS2 = 1;
  public static final int styleableIndexS3 = 8;
  public static final int styleableIndexS4 = 3;
  public static final int styleableIndexS5 = 21;
  public static final int styleableIndexS6 = 31;
  public static final int styleableIndexT0 = 36;
  public static final int styleableIndexT1 = 4;
  public static final int styleableIndexT2 = 2;
  public static final int styleableIndexT3 = 9;
  public static final int styleableIndexT4 = 4;
  public static final int styleableIndexT5 = 22;
  public static final int styleableIndexT6 = 32;
  public static final int styleableIndexU3 = 10;
  public static final int styleableIndexU2 = 3;
  public static final int styleableIndexU1 = 5;
  public static final int styleableIndexU4 = 5;
  public static final int styleableIndexU6 = 33;
  public static final int styleableIndexU5 = 23;
  public static final int styleableIndexU0 = 37;
  public static final int styleableIndexV0 = 39;
  public static final int styleableIndexV2 = 4;
  public static final int styleableIndexV1 = 6;
  public static final int styleableIndexV3 = 11;
  public static final int styleableIndexV4 = 6;
  public static final int styleableIndexV5 = 24;
  public static final int styleableIndexV6 = 34;
  public static final int styleableIndexV = 1;
  public static final int styleableIndexW = 2;
  public static final int styleableIndexW0 = 40;
  public static final int styleableIndexW1 = 7;
  public static final int styleableIndexW2 = 5;
  public static final int styleableIndexW3 = 12;
  public static final int styleableIndexW4 = 7;
  public static final int styleableIndexW6 = 35;
  public static final int styleableIndexX3 = 13;
  public static final int styleableIndexX2 = 6;
  /**
   * 41 is the last valid position of styleableEighth, which holds 42 ids; c7 carries the same
   * value.
   */
  public static final int styleableIndexX0 = 41;
  public static final int styleableIndexX1 = 8;
  public static final int styleableIndexX4 = 8;
  public static final int styleableIndexX6 = 36;
  public static final int styleableIndexX = 3;
  public static final int styleableIndexX5 = 0;
  public static final int styleableIndexY = 4;
  public static final int styleableIndexY1 = 9;
  public static final int styleableIndexY2 = 7;
  public static final int styleableIndexY3 = 14;
  public static final int styleableIndexY4 = 9;
  public static final int styleableIndexY5 = 1;
  public static final int styleableIndexY6 = 37;
  public static final int styleableIndexZ3 = 15;
  public static final int styleableIndexZ2 = 8;
  public static final int styleableIndexZ6 = 38;
  public static final int styleableIndexZ0 = 0;
  public static final int styleableIndexZ1 = 10;
  public static final int styleableIndexZ4 = 10;
  public static final int styleableIndexZ5 = 2;
  public static final int styleableIndexZ = 5;
  public static final int styleableIndexa5 = 11;
  public static final int styleableIndexa7 = 39;
  public static final int styleableIndexa4 = 16;
  public static final int styleableIndexa6 = 3;
  public static final int styleableIndexa1 = 1;
  public static final int styleableIndexa0 = 6;
  public static final int styleableIndexa2 = 11;
  public static final int styleableIndexb = 0;
  public static final int styleableIndexb0 = 7;
  public static final int styleableIndexb1 = 2;
  public static final int styleableIndexb2 = 12;
  public static final int styleableIndexb5 = 12;
  public static final int styleableIndexb7 = 40;
  public static final int styleableIndexb3 = 0;
  public static final int styleableIndexb4 = 17;
  public static final int styleableIndexb6 = 4;
  public static final int styleableIndexc = 1;
  public static final int styleableIndexc0 = 8;
  public static final int styleableIndexc1 = 3;
  public static final int styleableIndexc2 = 15;
  public static final int styleableIndexc3 = 1;
  public static final int styleableIndexc5 = 13;
  public static final int styleableIndexc4 = 18;
  public static final int styleableIndexc7 = 41;
  public static final int styleableIndexc6 = 5;
  public static final int styleableIndexd = 2;
  public static final int styleableIndexd1 = 4;
  public static final int styleableIndexd0 = 9;
  public static final int styleableIndexd2 = 16;
  public static final int styleableIndexd4 = 19;
  public static final int styleableIndexd5 = 14;
  public static final int styleableIndexd6 = 6;
  public static final int styleableIndexd3 = 2;
  /**
   * From 42 upward an index is past the end of every array here except styleableFortySeventh,
   * which has 62 entries; styleableEighth, the next longest, stops at position 41.
   */
  public static final int styleableIndexd7 = 42;
  public static final int styleableIndexe = 3;
  public static final int styleableIndexe0 = 10;
  public static final int styleableIndexe1 = 5;
  public static final int styleableIndexe3 = 3;
  public static final int styleableIndexe4 = 20;
  public static final int styleableIndexe5 = 15;
  public static final int styleableIndexe6 = 7;
  public static final int styleableIndexe7 = 43;
  public static final int styleableIndexf = 4;
  public static final int styleableIndexf0 = 11;
  public static final int styleableIndexf1 = 6;
  public static final int styleableIndexf2 = 0;
  public static final int styleableIndexf3 = 4;
  public static final int styleableIndexf5 = 16;
  public static final int styleableIndexf6 = 8;
  public static final int styleableIndexf7 = 44;
  public static final int styleableIndexg4 = 1;
  public static final int styleableIndexg5 = 17;
  public static final int styleableIndexg = 5;
  public static final int styleableIndexg7 = 45;
  public static final int styleableIndexg3 = 5;
  public static final int styleableIndexg6 = 9;
  public static final int styleableIndexh0 = 3;
  public static final int styleableIndexh1 = 0;
  public static final int styleableIndexh2 = 0;
  public static final int styleableIndexh = 6;
  public static final int styleableIndexh7 = 46;
  public static final int styleableIndexh3 = 6;
  public static final int styleableIndexh4 = 2;
  public static final int styleableIndexh6 = 10;
  public static final int styleableIndexi = 7;
  public static final int styleableIndexi5 = 0;
  public static final int styleableIndexi2 = 1;
  public static final int styleableIndexi7 = 47;
  public static final int styleableIndexi6 = 12;
  public static final int styleableIndexi3 = 7;
  public static final int styleableIndexi4 = 3;
  public static final int styleableIndexj1 = 0;
  public static final int styleableIndexj0 = 0;
  public static final int styleableIndexj3 = 8;
  public static final int styleableIndexj6 = 14;
  public static final int styleableIndexj4 = 4;
  public static final int styleableIndexj7 = 48;
  public static final int styleableIndexj5 = 1;
  public static final int styleableIndexk3 = 9;
  public static final int styleableIndexk1 = 1;
  public static final int styleableIndexk7 = 49;
  public static final int styleableIndexk = 0;
  public static final int styleableIndexk0 = 1;
  public static final int styleableIndexk4 = 5;
  public static final int styleableIndexk2 = 0;
  public static final int styleableIndexk5 = 2;
  public static final int styleableIndexl4 = 6;
  public static final int styleableIndexl2 = 1;
  public static final int styleableIndexl6 = 0;
  public static final int styleableIndexl = 1;
  public static final int styleableIndexl0 = 2;
  public static final int styleableIndexl5 = 3;
  public static final int styleableIndexl7 = 50;
  public static final int styleableIndexm0 = 3;
  public static final int styleableIndexm1 = 0;
  public static final int styleableIndexm4 = 7;
  public static final int styleableIndexm7 = 51;
  public static final int styleableIndexm3 = 0;
  public static final int styleableIndexm2 = 2;
  public static final int styleableIndexm5 = 4;
  public static final int styleableIndexn4 = 8;
  public static final int styleableIndexn6 = 0;
  public static final int styleableIndexn7 = 54;
  public static final int styleableIndexn3 = 1;
  public static final int styleableIndexn5 = 5;
  public static final int styleableIndexn = 0;
  public static final int styleableIndexn1 = 1;
  public static final int styleableIndexn0 = 4;
  public static final int styleableIndexo4 = 9;
  public static final int styleableIndexo6 = 1;
  public static final int styleableIndexo7 = 55;
  public static final int styleableIndexo3 = 2;
  public static final int styleableIndexo5 = 6;
  public static final int styleableIndexo = 1;
  public static final int styleableIndexo0 = 5;
  public static final int styleableIndexo1 = 2;
  public static final int styleableIndexo2 = 0;
  public static final int styleableIndexp4 = 10;
  public static final int styleableIndexp6 = 2;
  public static final int styleableIndexp7 = 56;
  public static final int styleableIndexp3 = 3;
  public static final int styleableIndexp5 = 7;
  public static final int styleableIndexp2 = 1;
  public static final int styleableIndexp = 2;
  public static final int styleableIndexp0 = 6;
  public static final int styleableIndexp1 = 3;
  public static final int styleableIndexq4 = 11;
  public static final int styleableIndexq6 = 3;
  public static final int styleableIndexq7 = 57;
  public static final int styleableIndexq0 = 7;
  public static final int styleableIndexq2 = 2;
  public static final int styleableIndexq1 = 4;
  public static final int styleableIndexq3 = 4;
  public static final int styleableIndexq = 3;
  public static final int styleableIndexr5 = 0;
  public static final int styleableIndexr1 = 5;
  public static final int styleableIndexr0 = 8;
  public static final int styleableIndexr3 = 8;
  public static final int styleableIndexr6 = 4;
  public static final int styleableIndexr4 = 12;
  public static final int styleableIndexr7 = 58;
  public static final int styleableIndexr = 4;
  public static final int styleableIndexs3 = 9;
  public static final int styleableIndexs2 = 0;
  public static final int styleableIndexs = 5;
  public static final int styleableIndexs0 = 9;
  public static final int styleableIndexs1 = 6;
  public static final int styleableIndexs6 = 5;
  public static final int styleableIndexs7 = 59;
  public static final int styleableIndext4 = 0;
  public static final int styleableIndext = 6;
  public static final int styleableIndext0 = 10;
  public static final int styleableIndext5 = 0;
  public static final int styleableIndext1 = 7;
  public static final int styleableIndext6 = 6;
  public static final int styleableIndext7 = 60;
  public static final int styleableIndexu2 = 0;
  public static final int styleableIndexu3 = 0;
  public static final int styleableIndexu1 = 8;
  public static final int styleableIndexu6 = 7;
  /**
   * 61 is the largest index in the class and exactly the last position of styleableFortySeventh;
   * any larger value would run past every array.
   */
  public static final int styleableIndexu7 = 61;
  public static final int styleableIndexu0 = 11;
  public static final int styleableIndexu5 = 1;
  public static final int styleableIndexU = 0;
  public static final int styleableIndexv2 = 1;
  public static final int styleableIndexv1 = 9;
  public static final int styleableIndexv3 = 1;
  public static final int styleableIndexv4 = 0;
  public static final int styleableIndexv5 = 2;
  public static final int styleableIndexv0 = 12;
  public static final int styleableIndexv6 = 8;
  public static final int styleableIndexv = 0;
  public static final int styleableIndexw2 = 2;
  public static final int styleableIndexw0 = 13;
  public static final int styleableIndexw4 = 1;
  public static final int styleableIndexw1 = 10;
  public static final int styleableIndexw6 = 9;
  /**
   * The 7 suffix spans both ends of the range: w7, x7 and y7 are 0, 1 and 2 while u7 is 61, so a
   * suffix fixes no range of values.
   */
  public static final int styleableIndexw7 = 0;
  public static final int styleableIndexw = 1;
  public static final int styleableIndexx3 = 0;
  public static final int styleableIndexx2 = 3;
  public static final int styleableIndexx0 = 14;
  public static final int styleableIndexx5 = 0;
  public static final int styleableIndexx1 = 11;
  public static final int styleableIndexx6 = 10;
  public static final int styleableIndexx7 = 1;
  public static final int styleableIndexx = 2;
  public static final int styleableIndexy2 = 4;
  public static final int styleableIndexy3 = 1;
  public static final int styleableIndexy1 = 12;
  public static final int styleableIndexy4 = 0;
  public static final int styleableIndexy5 = 1;
  public static final int styleableIndexy6 = 11;
  public static final int styleableIndexy0 = 15;
  public static final int styleableIndexy7 = 2;
  public static final int styleableIndexy = 3;
  public static final int styleableIndexz5 = 2;
  public static final int styleableIndexz2 = 5;
  public static final int styleableIndexz6 = 12;
  public static final int styleableIndexz0 = 16;
  public static final int styleableIndexz1 = 13;
  public static final int styleableIndexz = 4;
  /**
   * Each array below is in strictly ascending order with no repeated id, so a position maps to
   * exactly one id. Inserting an id mid-array moves every later entry up by one, and any index
   * constant past that point would then name a different id unless it is raised too; appending at
   * the end keeps existing positions. final fixes only the field's reference, and all readers
   * share the one array instance per field.
   */
  public static final int[] styleableFirst =
      new int[]{16842964, 16843919, 16844096, 2130969006, 2130969038, 2130969305, 2130969306, 2130969734};
  /**
   * Two entries, so only positions 0 and 1 are valid; an index of 2 or more used directly as a
   * subscript here throws ArrayIndexOutOfBoundsException.
   */
  public static final int[] styleableSecond = new int[]{2130969302, 2130969303};
  public static final int[] styleableThird =
      new int[]{2130968647, 2130968657, 2130968659, 2130969148, 2130969374, 2130969440, 2130969956};
  /**
   * The same id can sit at different positions in different arrays: 2130969006 is position 1 here
   * but position 3 in styleableFirst, so an index chosen for one array cannot be reused for
   * another that merely shares the id.
   */
  public static final int[] styleableFourth =
      new int[]{2130968655, 2130969006, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969119,
          2130969454, 2130969456, 2130969457};
  /**
   * Its first two ids match those of styleableFourth (2130968655, then 2130969006), so positions 0
   * and 1 name the same ids in both; from position 2 on the two arrays differ.
   */
  public static final int[] styleableFifth =
      new int[]{2130968655, 2130969006, 2130969189, 2130969192, 2130969194, 2130969195, 2130969198, 2130969210,
          2130969211, 2130969212, 2130969223, 2130969382};
  /**
   * Ends with 2130969617 and 2130969620 at positions 11 and 12; that pair recurs in several
   * arrays, each time at another position, as traced at styleableTwentyNinth.
   */
  public static final int[] styleableSixth =
      new int[]{16843840, 2130968655, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968672,
          2130968673, 2130968674, 2130969103, 2130969617, 2130969620};
  /**
   * Thirteen ids at positions 0 to 12; its two smallest, 16843071 and 16843072, are positions 3
   * and 4 of styleableFortyNinth, a shift of three.
   */
  public static final int[] styleableSeventh =
      new int[]{16843071, 16843072, 2130968784, 2130968785, 2130968786, 2130968788, 2130968789, 2130968790,
          2130968907, 2130968908, 2130968909, 2130968910, 2130968911};
  /**
   * Holds 42 ids at positions 0 to 41, the second-longest array. 16842804 at position 0 here also
   * leads styleableThirtyFirst, styleableFortyEighth and styleableFortyNinth, while 2130969617 and
   * 2130969620 sit at 37 and 38.
   */
  public static final int[] styleableEighth = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
      16843237, 2130968817, 2130968818, 2130968819, 2130968820, 2130968822, 2130968823, 2130968824, 2130968826, 2130968827,
      2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968837, 2130968838, 2130968839, 2130968841, 2130968848,
      2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968854, 2130969025, 2130969117, 2130969151, 2130969156,
      2130969568, 2130969617, 2130969620, 2130969653, 2130969817, 2130969823};
  /**
   * Seven ids; 2130969611 sits at position 4 here but at 1 in styleableTwentyThird, and 2130969669
   * at 6 here but at 2 there.
   */
  public static final int[] styleableNinth =
      new int[]{2130968816, 2130968833, 2130968834, 2130968835, 2130969611, 2130969667, 2130969669};
  /**
   * A single id, so 0 is the only valid position; the same holds for every one-element array
   * below.
   */
  public static final int[] styleableTenth = new int[]{2130969954};
  /**
   * Its first id is the whole of styleableThirtyFourth, so position 0 names 2130969368 in both
   * arrays.
   */
  public static final int[] styleableEleventh = new int[]{2130969368, 2130969612};
  /**
   * Seventeen ids at positions 0 to 16, all in the 2130968858 to 2130969889 span.
   */
  public static final int[] styleableTwelfth =
      new int[]{2130968858, 2130968859, 2130968912, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043,
          2130969044, 2130969045, 2130969377, 2130969598, 2130969600, 2130969735, 2130969842, 2130969843, 2130969889};
  public static final int[] styleableThirteenth = new int[]{2130969240, 2130969241};
  /**
   * Five ids; 2130969117 is position 2 here but position 33 in styleableEighth and 8 in
   * styleableSixteenth.
   */
  public static final int[] styleableFourteenth = new int[]{2130969006, 2130969046, 2130969117, 2130969653, 2130969661};
  public static final int[] styleableFifteenth = new int[]{2130968664, 2130968665};
  /**
   * Seventeen ids at positions 0 to 16; 16842766 at position 0 also leads styleableFortySeventh.
   */
  public static final int[] styleableSixteenth =
      new int[]{16842766, 2130968655, 2130968656, 2130968683, 2130969006, 2130969025, 2130969053, 2130969054,
          2130969117, 2130969149, 2130969376, 2130969513, 2130969568, 2130969617, 2130969620, 2130969653, 2130969945};
  /**
   * Equals the first entry of styleableFifteenth on its own; styleableFifteenth adds 2130968665 at
   * position 1.
   */
  public static final int[] styleableSeventeenth = new int[]{2130968664};
  public static final int[] styleableEighteenth = new int[]{2130969206, 2130969311};
  public static final int[] styleableNineteenth = new int[]{16843017, 16843264, 2130969093};
  /**
   * Same three ids as positions 8, 9 and 10 of styleableFourth, so position 0 here matches
   * position 8 there: a shift of eight for every shared id.
   */
  public static final int[] styleableTwentieth = new int[]{2130969454, 2130969456, 2130969457};
  public static final int[] styleableTwentyFirst = new int[]{16843296};
  /**
   * Twenty-one ids at positions 0 to 20; 2130969617 is position 17 here.
   */
  public static final int[] styleableTwentySecond =
      new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968655, 2130968656, 2130968922,
          2130969006, 2130969150, 2130969152, 2130969153, 2130969154, 2130969157, 2130969158, 2130969568, 2130969617, 2130969620,
          2130969736, 2130969737};
  public static final int[] styleableTwentyThird = new int[]{2130968815, 2130969611, 2130969669};
  /**
   * Nine ids at positions 0 to 8; a single small id precedes eight larger ones.
   */
  public static final int[] styleableTwentyFourth =
      new int[]{16843277, 2130968952, 2130968953, 2130968954, 2130968955, 2130969557, 2130969983, 2130969984, 2130969985};
  /**
   * Ten ids; its first four (16843191 to 16843194) are positions 1 to 4 of styleableTwentySecond,
   * so each is one lower here.
   */
  public static final int[] styleableTwentyFifth =
      new int[]{16843191, 16843192, 16843193, 16843194, 2130969190, 2130969199, 2130969200, 2130969207, 2130969208,
          2130969212};
  /**
   * 2130969617 is position 5 here, against 17 in styleableTwentySecond and 37 in styleableEighth.
   */
  public static final int[] styleableTwentySixth =
      new int[]{16843237, 2130968787, 2130968817, 2130968819, 2130969568, 2130969617, 2130969620, 2130969730,
          2130969736, 2130969737};
  public static final int[] styleableTwentySeventh = new int[]{2130968717, 2130969946};
  /**
   * styleableTwentySeventh and this array hold identical ids in identical order but are separate
   * array objects: == between them is false while Arrays.equals is true.
   */
  public static final int[] styleableTwentyEighth = new int[]{2130968717, 2130969946};
  /**
   * This pair recurs in order inside styleableSixth (positions 11 and 12), styleableEighth (37,
   * 38), styleableTwentySecond (17, 18) and styleableThirtyNinth (0, 1), so its positions shift
   * with each host array.
   */
  public static final int[] styleableTwentyNinth = new int[]{2130969617, 2130969620};
  public static final int[] styleableThirtieth = new int[]{16844159, 2130969308};
  /**
   * Equals styleableThirtieth with 16842804 placed first, so both shared ids move up one: 16844159
   * is position 0 in styleableThirtieth and 1 here.
   */
  public static final int[] styleableThirtyFirst = new int[]{16842804, 16844159, 2130969308};
  /**
   * Twenty-one ids at positions 0 to 20; 2130969006 is position 3, as in styleableFirst.
   */
  public static final int[] styleableThirtySecond = new int[]{16842964, 16842973, 16843039, 2130969006, 2130969111,
      2130969189, 2130969191, 2130969193, 2130969194, 2130969195, 2130969196, 2130969199, 2130969200, 2130969201, 2130969202,
      2130969203, 2130969204, 2130969205, 2130969209, 2130969212, 2130969382};
  /**
   * Thirteen ids at positions 0 to 12; 2130969901 at the end also appears in styleableFortieth at
   * position 14.
   */
  public static final int[] styleableThirtyThird =
      new int[]{16843065, 2130968844, 2130968845, 2130969108, 2130969174, 2130969175, 2130969176, 2130969177,
          2130969178, 2130969182, 2130969316, 2130969397, 2130969901};
  public static final int[] styleableThirtyFourth = new int[]{2130969368};
  public static final int[] styleableThirtyFifth = new int[]{2130969398, 2130969955};
  public static final int[] styleableThirtySixth = new int[]{2130969181};
  public static final int[] styleableThirtySeventh = new int[]{2130968671};
  /**
   * Two runs of five consecutive ids, 2130968917 to 2130968921 and 2130968925 to 2130968929, at
   * positions 0 to 4 and 5 to 9; because of the gap, position equals id minus 2130968917 only for
   * the first run.
   */
  public static final int[] styleableThirtyEighth =
      new int[]{2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968925, 2130968926, 2130968927,
          2130968928, 2130968929};
  /**
   * Its four ids are positions 17 to 20 of styleableTwentySecond, but positions 5, 6, 8 and 9 of
   * styleableTwentySixth, where 2130969730 sits between them.
   */
  public static final int[] styleableThirtyNinth =
      new int[]{2130969617, 2130969620, 2130969736, 2130969737};
  /**
   * Eighteen ids at positions 0 to 17; four small ids come first, then fourteen larger ones.
   */
  public static final int[] styleableFortieth =
      new int[]{16842788, 16843078, 16843486, 16843487, 2130969109, 2130969110, 2130969216, 2130969217,
          2130969827, 2130969828, 2130969829, 2130969833, 2130969834, 2130969835, 2130969901, 2130969902, 2130969903, 2130969904};
  /**
   * Eight ids at positions 0 to 7; 2130968655 is position 4 here but 0 in styleableFourth.
   */
  public static final int[] styleableFortyFirst =
      new int[]{16843039, 2130968612, 2130968629, 2130968652, 2130968655, 2130968656, 2130969006, 2130969372};
  /**
   * The single id 2130969946 is also the last entry, position 1, of styleableTwentySeventh and
   * styleableTwentyEighth.
   */
  public static final int[] styleableFortySecond = new int[]{2130969946};
  /**
   * Three ids, so valid positions are 0 to 2.
   */
  public static final int[] styleableFortyThird = new int[]{16842754, 16842994, 16843087};
  /**
   * Twenty-five ids rising from 2130969761 with 2130969783 absent, so position equals id minus
   * 2130969761 only through position 21 (2130969782); 2130969784 sits at 22, not 23.
   */
  public static final int[] styleableFortyFourth =
      new int[]{2130969761, 2130969762, 2130969763, 2130969764, 2130969765, 2130969766, 2130969767, 2130969768,
          2130969769, 2130969770, 2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776, 2130969777, 2130969778,
          2130969779, 2130969780, 2130969781, 2130969782, 2130969784, 2130969785, 2130969786};
  /**
   * Sixteen ids at positions 0 to 15; twelve small ids precede four larger ones.
   */
  public static final int[] styleableFortyFifth =
      new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108,
          16843692, 16844165, 2130969083, 2130969091, 2130969792, 2130969820};
  public static final int[] styleableFortySixth = new int[]{2130969818};
  /**
   * The longest array, 62 ids at positions 0 to 61; it is the only array that index values 42 to
   * 61 can address without running past the end.
   */
  public static final int[] styleableFortySeventh =
      new int[]{16842766, 16842906, 16843088, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694,
          2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935,
          2130968936, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969029, 2130969030, 2130969031,
          2130969032, 2130969033, 2130969034, 2130969035, 2130969113, 2130969114, 2130969115, 2130969116, 2130969120, 2130969121,
          2130969122, 2130969123, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969487, 2130969488, 2130969489,
          2130969509, 2130969510, 2130969511, 2130969617, 2130969620, 2130969721, 2130969722, 2130969723, 2130969724, 2130969725,
          2130969745, 2130969746, 2130969747};
  /**
   * Three ids, so valid positions are 0 to 2; 16842804 leads here as in styleableEighth.
   */
  public static final int[] styleableFortyEighth = new int[]{16842804, 2130969023, 2130969024};
  /**
   * Seven ids at positions 0 to 6; the last, 2130968655, is position 0 of styleableFourth and
   * styleableFifth and position 1 of styleableSixth.
   */
  public static final int[] styleableFortyNinth =
      new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968655};
}
