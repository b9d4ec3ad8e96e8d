/*
 * Stand-in for the command center that hosts command handlers: it does only the host's part of
 * finding a handler through the Java service file by its @CommandMapping name and calling it, from
 * the command line instead of over the network.
 *
 * Usage: CommandLineCommandCenter <command name> [name=value ...]
 */
package com.alibaba.csp.sentinel.command;

import com.alibaba.csp.sentinel.command.annotation.CommandMapping;

import java.util.ServiceLoader;

public final class CommandLineCommandCenter {

    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("usage: <command name> [name=value ...]");
            return;
        }
        for (CommandHandler<?> handler : ServiceLoader.load(CommandHandler.class)) {
            CommandMapping mapping = handler.getClass().getAnnotation(CommandMapping.class);
            if (mapping == null || !mapping.name().equals(args[0])) {
                continue;
            }
            CommandRequest request = new CommandRequest();
            for (int i = 1; i < args.length; i++) {
                int eq = args[i].indexOf('=');
                if (eq > 0) {
                    request.addParam(args[i].substring(0, eq), args[i].substring(eq + 1));
                }
            }
            CommandResponse<?> response = handler.handle(request);
            if (response.isSuccess()) {
                System.out.println("success: " + response.getResult());
            } else {
                System.out.println("failure: " + response.getException().getMessage());
            }
            return;
        }
        System.out.println("unknown command: " + args[0]);
    }

    private CommandLineCommandCenter() {
    }
}
