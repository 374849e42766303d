package com.cymevo.marksix.util;

/**
 * Stores a set of numbers as bits across two ints. Numbers 1 to 31 go into lowerBit, bit num-1.
 * Numbers from 32 go into upperBit, bit num-32. For example, 5 sets lowerBit 0x10 and 33 sets
 * upperBit 0x2.
 */
public class BitwiseNumber
{
    public int upperBit = 0;
    public int lowerBit = 0;

    BitwiseNumber() {
    }

    BitwiseNumber(int upper, int lower) {
        this.upperBit = upper;
        this.lowerBit = lower;
    }

    /**
     * Duplicate numbers set the same bit, so they count once. An empty array gives 0/0.
     */
    public static BitwiseNumber valueOf(int[] numbers) {
        BitwiseNumber bitwiseNumber = new BitwiseNumber();

        bitwiseNumber.lowerBit = 0;
        bitwiseNumber.upperBit = 0;

        for (int i = 0; i < numbers.length; i++) {
            int num = numbers[i];

            //For number below 31
            if (num <= 31)
                bitwiseNumber.lowerBit |= 1 << (num - 1);
            else {
                num -= 31;
                bitwiseNumber.upperBit |= 1 << (num - 1);
            }
        }

        return bitwiseNumber;
    }

    /**
     * Counts the numbers present in both sets. For example, {1,2,40} against {2,40,41} gives 2.
     */
    int numberOfBitsMatched(BitwiseNumber bitwiseNumber) {
        return Integer.bitCount(lowerBit & bitwiseNumber.lowerBit) +
                Integer.bitCount(upperBit & bitwiseNumber.upperBit);
    }

    /**
     * Check if the specified number is present in this bitwise.
     *
     * @param num The number to check
     *
     * @return <code>true</code> if the specified number is found. Otherwise, returns <code>false</code>.
     */
    boolean match(int num) {
        boolean doesMatch = false;

        //For number below 31
        if (num <= 31) {
            final int x = 1 << (num - 1);
            // Bit 31 is the sign bit, so number 32 in upperBit makes the masked value negative and
            // the > 0 test fails for it.
            doesMatch = (lowerBit & x) > 0;
        } else {
            final int x = 1 << (num - 31 - 1);
            doesMatch = (upperBit & x) > 0;
        }

        return doesMatch;
    }

    /**
     * Checks to see if the specified object has the same fields as this object.
     *
     * @param another The object to compare this object with.
     *
     * @return boolean Returns <code>true</code> if the object is the same as this object and
     * <code>false</code> if it is different from this object.
     */
    @Override
    public boolean equals(Object another) {
        return another != null && another instanceof BitwiseNumber &&
            lowerBit == ((BitwiseNumber)another).lowerBit &&
            upperBit == ((BitwiseNumber)another).upperBit;
    }
}
