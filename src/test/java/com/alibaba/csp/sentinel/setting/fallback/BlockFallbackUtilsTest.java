/*
 * Exercises BlockFallbackUtils: resolving an RPC behavior into a parsed object or an exception by
 * mode, checking behaviors, using a custom class loader and parse function, and looking up web and
 * RPC behaviors loaded into BlockFallbackConfigManager. tearDown sets the class loader and parse
 * function to null and loads an empty config list after each test, because these settings are
 * shared across tests.
 */
package com.alibaba.csp.sentinel.setting.fallback;

import com.alibaba.csp.sentinel.setting.fallback.BlockFallbackConfig.RpcBlockFallbackBehavior;
import com.alibaba.csp.sentinel.setting.fallback.BlockFallbackConfig.WebBlockFallbackBehavior;
import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.csp.sentinel.slots.system.SystemBlockException;
import com.alibaba.csp.sentinel.util.function.Tuple2;
import org.junit.After;
import org.junit.Test;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BlockFallbackUtilsTest {

    @After
    public void tearDown() {
        BlockFallbackUtils.setAppContextClassLoader(null);
        BlockFallbackUtils.setParseObjectFunction(null);
        BlockFallbackConfigManager.getInstance().loadConfigs(Collections.<BlockFallbackConfig<?>>emptyList());
    }

    /**
     * Builds an RPC behavior with all four fields set in one call.
     */
    private static RpcBlockFallbackBehavior rpc(int mode, String className, String body, String message) {
        return new RpcBlockFallbackBehavior().setRpcFallbackMode(mode).setRpcRespFallbackClassName(className)
            .setRpcRespContentBody(body).setRpcFallbackExceptionMessage(message);
    }

    @Test
    public void testResolveByMode() throws Exception {
        // Mode 0 turns the body into the named generic type, here a list of two strings.
        RpcBlockFallbackBehavior listBody = rpc(0, "java.util.List<java.lang.String>", "[\"a\",\"b\"]", null);
        assertEquals(Arrays.asList("a", "b"), BlockFallbackUtils.resolveRpcFallbackObjectInstance(listBody));

        // Mode 1 constructs the named exception class with the message.
        Object ex = BlockFallbackUtils.resolveRpcFallbackObjectInstance(rpc(1, "java.lang.IllegalStateException", null, "blocked"));
        assertEquals(IllegalStateException.class, ex.getClass());
        assertEquals("blocked", ((Throwable) ex).getMessage());

        // A mode other than 0 or 1 resolves to null rather than failing.
        assertNull(BlockFallbackUtils.resolveRpcFallbackObjectInstance(rpc(2, "java.lang.String", "x", "x")));

        // The check fails for a null or empty behavior, a body that does not fit the named type, a
        // mode-1 class that is not a Throwable, and a class that does not exist.
        assertTrue(BlockFallbackUtils.checkRpcFallbackInstance(listBody));
        assertFalse(BlockFallbackUtils.checkRpcFallbackInstance(null));
        assertFalse(BlockFallbackUtils.checkRpcFallbackInstance(new RpcBlockFallbackBehavior()));
        assertFalse(BlockFallbackUtils.checkRpcFallbackInstance(rpc(0, "java.lang.Integer", "[\"a\"]", null)));
        assertFalse(BlockFallbackUtils.checkRpcFallbackInstance(rpc(1, "java.lang.String", null, "x")));
        assertFalse(BlockFallbackUtils.checkRpcFallbackInstance(rpc(1, "no.such.Exception", null, "x")));
    }

    @Test
    public void testParseFunctionAndClassLoaderAreUsed() throws Exception {
        final List<String> loaded = new ArrayList<>();
        // Records every class name the loader is asked for, to show that type names are resolved
        // through it.
        BlockFallbackUtils.setAppContextClassLoader(new ClassLoader(getClass().getClassLoader()) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                loaded.add(name);
                return super.loadClass(name);
            }
        });
        // Replaces the parser with one that echoes the body and the raw type it was given.
        BlockFallbackUtils.setParseObjectFunction((body, type) -> body + " as " + ((ParameterizedType) type).getRawType());

        assertEquals("[1] as interface java.util.List",
            BlockFallbackUtils.resolveRpcFallbackObjectInstance(rpc(0, "java.util.List<java.lang.Long>", "[1]", null)));
        BlockFallbackUtils.resolveRpcFallbackObjectInstance(rpc(1, "java.lang.IllegalStateException", null, "m"));
        // The raw class and the argument of the generic type, then the exception class, were all
        // loaded through the custom loader, in that order.
        assertEquals(Arrays.asList("java.util.List", "java.lang.Long", "java.lang.IllegalStateException"), loaded);
    }

    @Test
    public void testBehaviorLookupByResourceAndException() throws Exception {
        WebBlockFallbackBehavior web = new WebBlockFallbackBehavior().setWebFallbackMode(0).setWebRespStatusCode(429);
        WebBlockFallbackBehavior systemWeb = new WebBlockFallbackBehavior().setWebFallbackMode(1).setWebRedirectUrl("/busy");
        RpcBlockFallbackBehavior rpc = rpc(1, "java.lang.IllegalStateException", null, "blocked");
        // The same resource and class carry both a web and an RPC behavior without clashing, since
        // the manager keeps them in separate tables; a third config is filed under a special
        // system resource for SystemBlockException.
        BlockFallbackConfigManager.getInstance().loadConfigs(Arrays.<BlockFallbackConfig<?>>asList(
            new BlockFallbackConfig<>().setResource("res").setClassType(BlockException.class).setFallbackBehavior(web),
            new BlockFallbackConfig<>().setResource("res").setClassType(BlockException.class).setFallbackBehavior(rpc),
            new BlockFallbackConfig<>().setResource("__system_block_exception_resource__")
                .setClassType(SystemBlockException.class).setFallbackBehavior(systemWeb)));

        BlockException blocked = new BlockException("blocked");
        assertSame(web, BlockFallbackUtils.getFallbackBehavior("res", blocked));
        // A SystemBlockException gets the web behavior filed under the system resource, even
        // though the lookup asks for res.
        assertSame(systemWeb, BlockFallbackUtils.getFallbackBehavior("res", new SystemBlockException("system")));
        assertSame(rpc, BlockFallbackUtils.getRpcFallbackBehavior("res", blocked));
        // r1 is the resolved exception and r2 is the behavior it came from.
        Tuple2<Object, RpcBlockFallbackBehavior> instance = BlockFallbackUtils.getRpcFallbackInstance("res", blocked);
        assertEquals("blocked", ((IllegalStateException) instance.r1).getMessage());
        assertSame(rpc, instance.r2);

        // An unknown resource, a null exception, and a system block with no RPC entry under the
        // system resource all give null.
        assertNull(BlockFallbackUtils.getFallbackBehavior("other", blocked));
        assertNull(BlockFallbackUtils.getFallbackBehavior("res", null));
        assertNull(BlockFallbackUtils.getRpcFallbackBehavior("res", new SystemBlockException("system")));
        assertNull(BlockFallbackUtils.getRpcFallbackInstance("other", blocked));
        assertNull(BlockFallbackUtils.getRpcFallbackInstance("res", null));
    }
}
