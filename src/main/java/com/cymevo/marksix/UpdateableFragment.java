/*
 * Lets holders refresh a fragment's displayed data in place.
 */
package com.cymevo.marksix;

public interface UpdateableFragment
{
    void update();
}
