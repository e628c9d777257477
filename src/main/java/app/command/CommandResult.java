/*
 * Holds one queued command: its name, an optional JSON payload, a priority for CommandQueue
 * ordering, and whether it goes out as a request or as a reply carrying reply text.
 */
package app.command;

import org.json.JSONObject;

/**
 *  描述：一条命令的抽象
 */
public final class CommandResult {

    public String cmd;

    public final String getCmd() {
        return this.cmd;
    }

    public JSONObject data;

    public final JSONObject getData() {
        return this.data;
    }

    /**
     * Priority used by CommandQueue.enqueue: a higher priority is placed ahead of lower ones.
     */
    public int priority;

    public final int getPriority() {
        return this.priority;
    }

    /**
     * When true, CommandQueue sends a request built from cmd and data; when false, it sends a
     * response built from cmd and reply.
     */
    public boolean success;
    public String reply;

    public final String getReply() {
        return this.reply;
    }

    public final boolean isSuccess() {
        return this.success;
    }

    public CommandResult(String cmd) {
        this(cmd, null);
    }

    public CommandResult(String cmd, JSONObject data) {
        // Priority 0 puts plain commands behind any queued entry with a higher priority, such as
        // error replies at 3.
        this(cmd, data, 0, true, null);
    }

    public CommandResult(String cmd, JSONObject data, int priority, boolean success, String reply) {
        super();
        this.cmd = cmd;
        this.data = data;
        this.priority = priority;
        this.success = success;
        this.reply = reply;
    }

}
