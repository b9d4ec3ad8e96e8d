/*
 * Tests how GenericTypeUtils.genericReturnType parses a type name into a Class or a
 * ParameterizedType, covering nested generic arguments, extends and super clauses, and malformed
 * or unsupported names, which must raise IllegalArgumentException. Each call passes null as the
 * second argument.
 */
package com.alibaba.csp.sentinel.setting;

import org.junit.Test;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class GenericTypeUtilsTest {

    @Test
    public void testNestedGenericAndPlainTypes() throws Exception {
        ParameterizedType map = (ParameterizedType) GenericTypeUtils.genericReturnType(
            "java.util.Map<java.lang.String,java.util.List<java.lang.Integer>>", null);
        assertEquals(Map.class, map.getRawType());
        Type[] args = map.getActualTypeArguments();
        assertEquals(String.class, args[0]);
        assertEquals(List.class, ((ParameterizedType) args[1]).getRawType());
        assertArrayEquals(new Type[] {Integer.class}, ((ParameterizedType) args[1]).getActualTypeArguments());

        // A plain class name comes back as the Class itself, not as a parameterized type.
        assertEquals(String.class, GenericTypeUtils.genericReturnType("java.lang.String", null));
    }

    @Test
    public void testExtendsAndSuperClauses() throws Exception {
        // An extends clause keeps the left type when it is a subtype of the right one, and a tab
        // works as well as a space before the keyword.
        assertEquals(Integer.class, GenericTypeUtils.genericReturnType("java.lang.Integer extends java.lang.Number", null));
        assertEquals(Integer.class, GenericTypeUtils.genericReturnType("java.lang.Integer extends\tjava.lang.Number", null));
        // A super clause keeps the left type when it is a supertype of the right one, so Object
        // super String gives Object.
        assertEquals(Object.class, GenericTypeUtils.genericReturnType("java.lang.Object super java.lang.String", null));
        assertRefused("java.lang.String extends java.lang.Number");
        assertRefused("java.lang.String super java.lang.Object");
    }

    @Test
    public void testRefusedTypes() {
        // Refused: a bare interface or abstract class, a wildcard, a wrong argument count, a raw
        // generic type, arguments on a non-generic class, unbalanced brackets and a top-level list
        // of types.
        assertRefused("java.lang.Runnable");
        assertRefused("java.lang.Number");
        assertRefused("java.util.List<?>");
        assertRefused("java.util.Map<java.lang.String>");
        assertRefused("java.util.List");
        assertRefused("java.lang.String<java.lang.Integer>");
        assertRefused("java.util.List<java.lang.String");
        assertRefused("java.lang.String>");
        assertRefused("java.lang.String,java.lang.Integer");
    }

    /**
     * Passes only on IllegalArgumentException; acceptance or a ClassNotFoundException fails the
     * test, so each refusal must come from the parsing rules rather than from a class that cannot
     * be found.
     */
    private static void assertRefused(String type) {
        try {
            GenericTypeUtils.genericReturnType(type, null);
            fail("accepted " + type);
        } catch (IllegalArgumentException expected) {
        } catch (ClassNotFoundException ex) {
            fail(ex.toString());
        }
    }
}
