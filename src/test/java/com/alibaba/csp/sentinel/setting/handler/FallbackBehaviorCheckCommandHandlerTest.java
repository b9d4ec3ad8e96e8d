/*
 * Tests the fallback behavior check command. Each case sends the type, operateMode, behavior and
 * method parameters to a new handler and checks the response. With operateMode 0 the body is
 * expected back as the named class's JSON. With operateMode 1 the result is the type cached for
 * the method. Tests write to the static SentinelServiceDiscoveryUtil.methodCache, whose entries
 * remain for later tests in the same JVM.
 */
package com.alibaba.csp.sentinel.setting.handler;

import com.alibaba.csp.sentinel.command.CommandRequest;
import com.alibaba.csp.sentinel.command.CommandResponse;
import com.alibaba.csp.sentinel.setting.SentinelServiceDiscoveryUtil;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FallbackBehaviorCheckCommandHandlerTest {

    private static CommandResponse<String> check(String type, String operateMode, String behavior, String method) {
        return new FallbackBehaviorCheckCommandHandler().handle(new CommandRequest().addParam("type", type)
            .addParam("operateMode", operateMode).addParam("behavior", behavior).addParam("method", method));
    }

    private static String rpc(int mode, String className, String body) {
        // className and body go unescaped into JSON strings, so callers must pass the body's
        // quotes already backslash-escaped. The extra unknown key checks that unrecognised fields
        // don't make the check fail.
        return "{\"rpcFallbackMode\":" + mode + ",\"rpcRespFallbackClassName\":\"" + className
            + "\",\"rpcRespContentBody\":\"" + body + "\",\"unknown\":1}";
    }

    private static void assertFailure(String message, CommandResponse<String> response) {
        assertFalse(response.isSuccess());
        // Only the message prefix must match, and the full message is shown when it doesn't. A
        // failed response without an exception would throw here instead.
        assertTrue(response.getException().getMessage(), response.getException().getMessage().startsWith(message));
    }

    @Test
    public void testMethodReturnTypeCache() {
        SentinelServiceDiscoveryUtil.methodCache.put("sayHello", "java.lang.String");
        assertEquals("java.lang.String", SentinelServiceDiscoveryUtil.getMethodReturnType("sayHello"));
        assertNull(SentinelServiceDiscoveryUtil.getMethodReturnType("unknownMethod"));
    }

    @Test
    public void testCheckRpcBehavior() {
        CommandResponse<String> response = check("2", "0", rpc(0, "java.util.List<java.lang.String>", "[\\\"a\\\",\\\"b\\\"]"), null);
        assertTrue(response.isSuccess());
        assertEquals("[\"a\",\"b\"]", response.getResult());

        SentinelServiceDiscoveryUtil.methodCache.put("listNames", "java.util.List<java.lang.String>");
        // In mode 1 the class name and body are not used. The result is the return type cached for
        // listNames.
        response = check("2", "1", rpc(0, " ", ""), "listNames");
        assertTrue(response.isSuccess());
        assertEquals("java.util.List<java.lang.String>", response.getResult());
    }

    @Test
    public void testCheckFailures() {
        String valid = rpc(0, "java.lang.String", "\\\"a\\\"");
        // The expected texts contain a full-width colon and must match the handler's message
        // character for character.
        assertFailure("invalid fallback type: x or operate type：0", check("x", "0", valid, null));
        assertFailure("invalid fallback type: 2 or operate type：y", check("2", "y", valid, null));
        assertFailure("fallback behavior data is required", check("2", "0", "", null));
        assertFailure("Class Def Error", check("2", "0", rpc(0, "no.such.Type", "1"), null));
        assertFailure("The JSON Body doesn't match ReturnType ClassName", check("2", "0", rpc(0, "java.lang.Integer", "[]"), null));
        assertFailure("No Such Method: missing", check("2", "1", rpc(0, "", ""), "missing"));
        assertFailure("Failed to resolve fallback", check("2", "0", "{not json", null));
    }
}
