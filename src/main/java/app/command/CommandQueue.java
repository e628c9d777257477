/*
 * Sends commands over a channel one at a time and routes incoming replies back to a listener.
 * enqueue places a command by priority, and sendNextCommand makes the head the current command
 * when canSend allows it. writeJson then clears canSend and passes UTF-8 bytes to the subclass's
 * write. processMessage parses each reply and hands it to handleResponseCode for upload messages,
 * or to handleResponse otherwise. handleResponse reports to the listener, reopens sending, and
 * then either resends the current command or removes it and sends the next. Most changes to queue,
 * current and canSend happen under the instance lock.
 */
package app.command;

import android.content.Context;

import app.log.Logger;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  描述：CommandQueue主要是往对应通道写指令
 */
public abstract class CommandQueue {

    public Context context;
    public CommandListener listener;

    /**
     * Pending commands with the highest priority first; the command being sent stays in this list
     * until removeCurrent.
     */
    public LinkedList<CommandResult> queue;

    /**
     * Entry last written by sendNextCommand; removeCurrent sets it back to null.
     */
    public CommandResult current;


    /**
     * Counts handled responses and wraps to 0 before reaching Integer.MAX_VALUE - 1.
     */
    public int seqNo;
    /**
     * Queue size seen at the previous updateFlowControl call, used to detect threshold crossings.
     */
    public int lastQueueSize;
    public boolean lastResultOk;
    /**
     * False from a write until handleResponse or clearQueue sets it again; while false,
     * sendNextCommand writes nothing.
     */
    public boolean canSend;

    public CommandQueue(Context context, CommandListener listener) {
        super();
        this.canSend = true;
        this.lastResultOk = true;
        this.seqNo = 0;
        this.lastQueueSize = 0;
        this.queue = new LinkedList<>();
        this.current = null;
        this.context = context;
        // A null listener leaves the field null; every listener call checks for this.
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Applies hysteresis: stop is signalled when the size goes from at most 10 to above 10, resume
     * when it goes from at least 5 to below 5. For example, 10 to 11 fires onFlowControl(true), 5
     * to 4 fires false, and sizes in between fire nothing.
     */
    public final void updateFlowControl() {
        if (this.queue == null) {
            return;
        }
        if (this.lastQueueSize <= 10 && this.queue.size() > 10) {
            // 同时满足
            if (this.listener != null) this.listener.onFlowControl(true);
        } else if (this.lastQueueSize >= 5 && this.queue.size() < 5) {
            // 同时满足
            if (this.listener != null) this.listener.onFlowControl(false);
        }
        // Recording the size on every call makes each crossing notify once.
        this.lastQueueSize = this.queue.size();
    }

    /**
     * Keeps the queue ordered by descending priority, equal priorities in arrival order. With priorities
     * [5,3,3], adding 4 gives [5,4,3,3] and adding 3 appends at the end.
     */
    public void enqueue(CommandResult command) {
        boolean inserted = false;
        synchronized (this) {
            for (CommandResult item : this.queue) {
                if (item.getPriority() < command.getPriority()) {
                    // CommandResult does not override equals, so indexOf finds this exact item;
                    // changing the list mid-loop is followed at once by break.
                    this.queue.add(this.queue.indexOf(item), command);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                this.queue.addLast(command);
            }
            this.updateFlowControl();
        }
        // Called outside the lock; while a command is in flight canSend is false, so the new
        // command only waits in the queue.
        this.sendNextCommand();
    }

    public void removeCommands(List<String> names) {
        synchronized (this) {
            Logger.logLong("remove cmds " + this.queue.size(), "tag_debug");
            Iterator<CommandResult> it = this.queue.iterator();
            while (it.hasNext()) {
                CommandResult command = it.next();
                // The in-flight command is kept so that the response handling can still remove it.
                if (command == this.current) {
                    continue;
                }
                for (String name : names) {
                    if (command.getCmd().equalsIgnoreCase(name)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
        Logger.logLong("removed cmds " + this.queue.size(), "tag_debug");
    }


    /**
     * Runs only when a listener is set. Checksum code 0 delivers the json to onResult, 16 and 32
     * queue an error reply, and any other code is ignored.
     */
    public final void handleResponseCode(JSONObject json) {
        int code;
        if (this.listener != null) {
            code = MessageUtil.verifyChecksum(json);
            switch (code) {
                case 0: {
                    this.listener.onResult(json);
                    break;
                }
                case 16: {
                    this.enqueueError(json, "error:1");
                    break;
                }
                case 32: {
                    this.enqueueError(json, "error:2");
                    break;
                }
            }
        }
    }

    public final void enqueueError(JSONObject json, String error) {
        try {
            // Priority 3 with success false makes sendNextCommand build the message from the error
            // text. A json without "cmd" is dropped.
            this.enqueue(new CommandResult(json.getString("cmd"), null, 3, false, error));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void setCanSend(boolean state) {
        synchronized (this) {
            this.canSend = state;
        }
    }

    /**
     * Implemented by subclasses to put bytes on the channel; writeJson calls it after clearing
     * canSend.
     */
    public abstract void write(byte[] content);

    /**
     * Requires the whole text to run from "{" to "check":digits"}" with at least one character
     * before "check". For example, {"a":1,"check":42} matches but {"check":42} does not.
     */
    public boolean matchesCheckedJson(String json) {
        if(json != null) {
            return json.matches("^\\{[\\s\\S]+\"check\":[0-9]+\\}$");
        }
        return false;
    }

    public final void handleResponse(JSONObject json) {

        ++this.seqNo;
        // Wrap keeps the counter from overflowing.
        if (this.seqNo >= Integer.MAX_VALUE-1/*0x7FFFFFFE*/) {
            this.seqNo = 0;
        }
        boolean retry = false;
        if (this.listener != null) {
            String errMsg = "";

            // Code 0 counts as success; codes 1 and 2, any unknown code, and 3 (a failed check)
            // are each reported through onError with their own message.
            switch(MessageUtil.verifyResponse(json)) {
                case 0: {
                    this.setLastResultOk(true);
                    break;
                }
                case 1: {
                    this.setLastResultOk(false);
                    errMsg = "cmd false";
                    break;
                }
                case 2: {
                    this.setLastResultOk(false);
                    errMsg = "return false:" + MessageUtil.lastRet;
                    MessageUtil.lastRet.equals("error:19");
                    break;
                }
                case 3: {
                    this.setLastResultOk(false);
                    // A failed check resends the current command without removing it.
                    retry = true;
                    errMsg = "check false";
                    break;
                }
                default: {
                    this.setLastResultOk(false);
                    errMsg = "unknown";
                    break;
                }
            }
            if (!this.isLastResultOk()) {
                this.listener.onError(new Exception(errMsg), json);
            } else {
                this.listener.onResult(json);
            }
        }
        // Must come before the sends below, or sendNextCommand would find canSend false and write
        // nothing.
        this.setCanSend(true);
        if (retry) {
            this.sendHead();
        } else {
            this.removeCurrent();
            // Runs after the removal, so a queue shrinking below 5 can signal resume.
            this.updateFlowControl();
            this.sendNextCommand();
        }
    }

    public final void setLastResultOk(boolean state) {
        synchronized (this) {
            this.lastResultOk = state;
        }
    }

    public final boolean isLastResultOk() {
        synchronized (this) {
            return this.lastResultOk;
        }
    }

    public boolean matchesCheckSuffix(String message) {
        if(message!=null)
            return message.matches("[\\s\\S]*,\"check\":[0-9]+\\}$");
        return false;
    }

    /**
     * Resends the in-flight command, which a command queued since may have moved from the head; an
     * empty queue, as after a lost link, has nothing to resend.
     */
    public void sendHead() {
        CommandResult inFlight;
        synchronized (this) {
            if (this.queue.isEmpty()) {
                return;
            }
            inFlight = this.current;
        }
        // Always rebuilt as a request from cmd and data, whereas sendNextCommand uses the reply
        // form for entries whose success is false.
        writeJson(MessageUtil.buildRequest(inFlight.getCmd(), inFlight.getData()));
    }

    public void processMessage(String message) {
        JSONObject json = null;
        try {
            // On a parse error the stack trace is printed and json stays null; exceptions from the
            // handling below are printed and swallowed.
            json = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if(MessageUtil.isUpload(json)) {
                handleResponseCode(json);
            } else {
                handleResponse(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public final void writeJson(JSONObject json) {
        if(json != null) {
            // Cleared before writing so that no further command goes out until a response arrives;
            // a null json changes nothing.
            setCanSend(false);
            write(json.toString().getBytes(StandardCharsets.UTF_8));
            Logger.logLong("write out " + json.toString(), "tag_debug");
        }
    }

    public final void removeCurrent() {
        synchronized (this) {
            if (this.queue.size() > 0) {
                // Removes the current entry by identity; the queue-size check skips this when
                // clearQueue has emptied the list.
                this.queue.remove(this.current);
                this.current = null;
            }
        }
    }

    public void clearQueue() {
        synchronized (this) {
            this.queue.clear();
        }
        // Reopens sending so the next enqueue writes at once.
        setCanSend(true);
    }

    public final void sendNextCommand() {
        boolean process = false;
        CommandResult command = null;
        synchronized (this) {
            if (this.canSend && this.queue.size() > 0) {
                // The head is read, not removed; it stays queued until handleResponse removes it.
                this.current = this.queue.getFirst();
                command = this.current;
                process = true;
            }
        }
        if (process) {
            // An error reply from enqueueError, such as cmd with "error:1", is written as
            // buildResponse(cmd, "error:1"); normal commands are written as buildRequest(cmd,
            // data).
            writeJson(command.isSuccess() ? MessageUtil.buildRequest(command.getCmd(), command.getData()) : MessageUtil.buildResponse(command.getCmd(), command.getReply()));
        }
    }

    public interface CommandListener {

        void onError(Exception exception, JSONObject data);

        void onResult(JSONObject res);

        /**
         * Receives true after the queue passes 10 entries and false after it falls below 5.
         */
        void onFlowControl(boolean stop);

    }

}
