/*
 * Runs a fixed startup sequence of four chained steps: a security check, a posted message, a
 * report, and a wait for a ready event with a timeout. The constructor loads a native library and
 * reports any load failure to SecurityGuard before any step runs. firstStep links the steps
 * through setNext and returns the head. Each step ends with proceed(1, 0) once its work is done,
 * except a failed security check, which sends SECURITY_FAILED instead.
 */
package com.galreria.photoshow;

import android.os.Message;

import com.galreria.framework.EventBus;
import com.galreria.framework.EventMessage;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.MessageListener;
import com.galreria.framework.SecurityGuard;
import com.galreria.framework.Task;
import com.galreria.framework.adapter.EventTypes;
import com.galreria.framework.adapter.MessageCodes;
import com.galreria.util.TaskRunner;
import com.galreria.util.ToastUtil;

public class StartupTask extends Task {

    public StartupTask() {
        try {
            // Error is caught rather than Exception because a failed library load raises
            // UnsatisfiedLinkError, which is an Error.
            System.loadLibrary("appsecurity");
        } catch (Error e) {
            e.printStackTrace();
            SecurityGuard.getInstance().handleFailure();
        }
    }

    @Override
    public Step firstStep() {
        // Chain order is check, message, report, event wait. EventWaitStep is built here, so it
        // registers for READY when firstStep runs, before any step executes.
        Step check = new SecurityCheckStep();
        Step message = new MessageStep();
        check.setNext(message);
        Step report = new ReportStep();
        message.setNext(report);
        report.setNext(new EventWaitStep());
        return check;
    }

    private class SecurityCheckStep extends Step {
        @Override
        public int getId() {
            return StepIds.securityCheckId;
        }

        @Override
        public void execute() {
            // proceed is only called on success; on failure this step shows a toast and sends
            // SECURITY_FAILED.
            if (SecurityGuard.getInstance().isPassed()) {
                proceed(1, 0);
            } else {
                ToastUtil.showToast(R.string.security_check_failed);
                MessageCenter.getInstance().sendMessage(MessageCodes.SECURITY_FAILED);
            }
        }
    }

    private class MessageStep extends Step {
        @Override
        public int getId() {
            return StepIds.messageId;
        }

        @Override
        public void execute() {
            Message message = Message.obtain();
            message.what = MessageCodes.MESSAGE;
            MessageCenter.getInstance().post(message);
            proceed(1, 0);
        }
    }

    private class ReportStep extends Step {
        @Override
        public int getId() {
            return StepIds.reportId;
        }

        @Override
        public void execute() {
            MessageCenter.getInstance().sendMessage(MessageCodes.REPORT);
            proceed(1, 0);
        }
    }

    private class EventWaitStep extends Step implements MessageListener {
        private boolean ready = false;
        /**
         * Kept as a field so that onEvent can cancel exactly this pending instance through
         * TaskRunner.remove.
         */
        private Runnable delayedAction = new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().unregister(EventWaitStep.this, EventTypes.READY);
                MessageCenter.getInstance().postMessage(MessageCodes.EVENT_TIMEOUT);
            }
        };
        public EventWaitStep() {
            EventBus.getInstance().register(this, EventTypes.READY);
        }

        @Override
        public int getId() {
            return StepIds.eventWaitId;
        }

        @Override
        public void execute() {
            // fires the timeout message unless the ready event arrives first, even before this step
            if (!ready) {
                // proceed follows at once, so the chain does not wait here; after 4000 ms without
                // READY, delayedAction unregisters and posts EVENT_TIMEOUT.
                TaskRunner.postDelayed(2, delayedAction, 4000L);
            }
            proceed(1, 0);
        }

        @Override
        public void onEvent(EventMessage message) {
            // If READY arrives before execute, ready is true and no timeout is ever scheduled.
            if (message.type == EventTypes.READY) {
                ready = true;
                TaskRunner.remove(delayedAction);
                EventBus.getInstance().unregister(this, EventTypes.READY);
            }
        }
    }

    private static class StepIds {
        /**
         * counter must be declared above the ids because static initializers run in textual order:
         * securityCheckId 1001, reportId 1002, messageId 1003, eventWaitId 1004, spareId 1005,
         * secondSpareId 1006.
         */
        private static int counter = 1000;
        public static final int securityCheckId = nextId();
        public static final int reportId = nextId();
        public static final int messageId = nextId();
        public static final int eventWaitId = nextId();
        public static final int spareId = nextId();
        public static final int secondSpareId = nextId();
        private static final int nextId() {
            ++counter;
            return counter;
        }
    }
}
