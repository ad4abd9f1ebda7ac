/*
 * Interface with one method, countStep, taking no arguments and returning nothing.
 */
package com.bc.lmsp.step;

public interface StepCountListener {
    public void countStep();
}
