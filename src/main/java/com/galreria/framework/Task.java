/*
 * Runs steps one after another through setNext links, with each step deciding when to call
 * proceed; a null first step makes start do nothing, and a step with no next ends the chain
 * quietly.
 */
package com.galreria.framework;

/**
 * A chain of steps: start runs the first step; a step that proceeds hands on to the step set with
 * setNext, and one that does not ends the chain.
 */
public abstract class Task {

	public abstract Step firstStep();

	public void start() {
		Step first = firstStep();
		if (first != null) {
			first.execute();
		}
	}

	public static abstract class Step {
		private Step next;

		public abstract int getId();

		public abstract void execute();

		public void setNext(Step next) {
			this.next = next;
		}

		/**
		 * Runs the next step. result and extra report how this step ended; the order of the
		 * chain comes from setNext alone.
		 */
		protected void proceed(int result, int extra) {
			if (next != null) {
				next.execute();
			}
		}
	}
}
