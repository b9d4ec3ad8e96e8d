/*
 * Parses a type string such as java.util.Map<java.lang.String,java.util.List<java.lang.Integer>>
 * into a reflective Type, loading each named class through the given class loader.
 * genericReturnType scans the characters once. Names collect in a buffer, and '<' and ',' go onto
 * a symbol stack. Each built class goes onto a main stack as a pair of its Type and the type
 * variables it still needs. A '>' pops the finished arguments and the raw class below them, then
 * pushes a ParameterizedTypeImpl whose list is empty, which marks it complete; interfaces,
 * abstract classes, wildcards and argument-count mismatches are rejected with
 * IllegalArgumentException.
 */
package com.alibaba.csp.sentinel.setting;

import com.alibaba.csp.sentinel.util.function.Tuple2;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 构建method返回类型
 *
 */
public class GenericTypeUtils {

    /**
     * Thrown when '<' has no class name before it, or when the whole input is blank.
     */
    public static final String CLASS_NOT_NULL = "The class should not be null";

    public static final String PAIR_NOT_MATCH = "The pair do not match";

    /**
     * Thrown for a ',' that appears outside any '<'.
     */
    public static final String ILLEGAL_COMMA_EXIST = "The parameters type should be contained in < >";

    /**
     * Thrown when a bound keyword occurs more than once in one name segment.
     */
    public static final String CANNOT_MULTI_EXTEND = "The class should not multi extend";

    public static final String NOT_SUPPORT_WILD_CHAR = "do not support <?>";

    public static final String FULLY_SUCCESS = "success";

    /**
     * Only these exact interfaces pass the interface and abstract checks in classBuild; any other
     * interface, including subinterfaces of these, is rejected.
     */
    private static List<Class> excludeList = new ArrayList<Class>() {
        {
            add(List.class);
            add(Map.class);
            add(Set.class);
        }
    };

    /**
     * 根据类型栈build class
     *
     * @param s
     * @param appContextClassLoader
     * @return
     * @throws ClassNotFoundException
     */
    public static Type genericReturnType(String s, ClassLoader appContextClassLoader) throws ClassNotFoundException {

        // Each entry pairs a built Type with the type variables it still needs filled; a raw
        // generic class waits here with a non-empty list until its '>' arrives.
        LinkedList<Tuple2<Type, List<Type>>> mainStack = new LinkedList<>();
        // Holds only '<' and ',' characters; each ',' above a '<' records one more finished
        // argument of that bracket.
        LinkedList<Character> sysStack = new LinkedList<>();

        char[] temp = s.toCharArray();

        boolean pairMatch = true;

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < temp.length; i++) {
            if (temp[i] == '<') {
                sysStack.push(temp[i]);
                // A '<' with nothing buffered, as in "<String>", has no class to parameterize.
                if (sb.toString().trim().isEmpty()) {
                    throw new IllegalArgumentException(CLASS_NOT_NULL);
                }
                classBuild(sb, mainStack, appContextClassLoader);
                // A class with no type variables, such as java.lang.String followed by '<', cannot
                // take arguments.
                if (mainStack.peek() != null && mainStack.peek().r2.isEmpty()) {
                    String errorMsg = "The class: [" + mainStack.peek().r1.toString() + "] should not contain parameters";
                    throw new IllegalArgumentException(errorMsg);
                }

            } else if (temp[i] == '>') {
                // A '>' with no open '<' or ',' on the symbol stack is unbalanced.
                if (sysStack.peek() == null) {
                    throw new IllegalArgumentException(PAIR_NOT_MATCH);
                }

                // A ',' on top means several arguments and a '<' on top means one; for
                // Map<String,Integer> the ',' is on top when '>' arrives.
                pairMatch = generateCompoundType(sysStack.peek(), sb, mainStack, sysStack, appContextClassLoader);

            } else if (temp[i] == ',') {
                if (sysStack.peek() == null) {
                    throw new IllegalArgumentException(ILLEGAL_COMMA_EXIST);
                }
                // The argument before the comma is built and pushed before the comma is recorded,
                // so each ',' on the symbol stack matches one finished argument on the main stack.
                classBuild(sb, mainStack, appContextClassLoader);
                sysStack.push(temp[i]);

            } else {
                // Spaces and keywords such as extends also collect here; classBuild trims the
                // buffer and extendCheck parses the keywords.
                sb.append(temp[i]);
            }
        }

        // Each '>' overwrites pairMatch, so only the last one decides it here.
        if (pairMatch) {
            pairMatch = finalCheckProcess(sb, mainStack, sysStack, appContextClassLoader);
        }

        if (pairMatch) {
            // The top entry is the outermost type built by the parse.
            return mainStack.pop().r1;
        } else {
            throw new IllegalArgumentException(PAIR_NOT_MATCH);
        }
    }

    /**
     * 扫描结束后的收尾处理
     *
     * @param sb
     * @param mainStack
     * @param sysStack
     * @param appContextClassLoader
     * @return
     * @throws ClassNotFoundException
     */
    public static boolean finalCheckProcess(StringBuilder sb,
                                            LinkedList<Tuple2<Type, List<Type>>> mainStack,
                                            LinkedList<Character> sysStack,
                                            ClassLoader appContextClassLoader) throws ClassNotFoundException {
        // Text left after the last '>' must be a plain class name standing alone; trailing text
        // such as List<String>Foo fails because a type was already built.
        if (!sb.toString().trim().isEmpty()) {
            if (!mainStack.isEmpty()) {
                return false;
            }
            classBuild(sb, mainStack, appContextClassLoader);
            Tuple2<Type, List<Type>> tuple = mainStack.peek();
            // A bare generic class such as java.util.List with no brackets is rejected because its
            // type variables are never filled.
            if (!tuple.r2.isEmpty()) {
                String errorMsg = "The class: [" + tuple.r1.toString() + "] should contains genericType: " +
                        tuple.r2.toString() + " , but actual size is : 0";
                throw new IllegalArgumentException(errorMsg);
            }

        } else if (sb.toString().trim().isEmpty() && mainStack.isEmpty()) {
            // Empty or whitespace-only input.
            throw new IllegalArgumentException(CLASS_NOT_NULL);
        }

        // A '<' or ',' still open, as in List<String, means the brackets were never closed.
        if (!sysStack.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * <> 处理过程
     *
     * @param left
     * @param sb
     * @param mainStack
     * @param sysStack
     * @param appContextClassLoader
     * @return
     * @throws ClassNotFoundException
     */
    public static boolean generateCompoundType(char left,
                                               StringBuilder sb,
                                               LinkedList<Tuple2<Type, List<Type>>> mainStack,
                                               LinkedList<Character> sysStack,
                                               ClassLoader appContextClassLoader) throws ClassNotFoundException {
        // With ',' on top, the last argument is built and getAllTypes collects every argument back
        // to the matching '<'; otherwise the '<' is popped here and exactly one argument is
        // collected.
        if (left == ',') {
            classBuild(sb, mainStack, appContextClassLoader);
            getAllTypes(true, mainStack, sysStack);
        } else {
            if (sysStack.pop() != '<') {
                return false;
            }
            classBuild(sb, mainStack, appContextClassLoader);
            getAllTypes(false, mainStack, sysStack);
        }

        return true;
    }

    /**
     * get type in <>
     *
     * @param multi
     * @param mainStack
     * @param sysStack
     */
    public static void getAllTypes(Boolean multi,
                                   LinkedList<Tuple2<Type, List<Type>>> mainStack,
                                   LinkedList<Character> sysStack) {
        // Arguments come off the main stack in reverse order.
        List<Type> mainList = new ArrayList<>();
        getType(mainList, mainStack);

        if (multi) {
            // Each ',' popped means one more argument below it, and the loop ends after it
            // consumes the matching '<'. For Map<String,Integer> this collects Integer, then
            // String, and the reverse gives [String, Integer].
            while (sysStack.pop() != '<') {
                getType(mainList, mainStack);
            }
            Collections.reverse(mainList);
        }

        // The entry under the arguments is the raw generic class pushed when its '<' was read.
        Tuple2<Type, List<Type>> tuple = mainStack.pop();

        // The argument count must equal the class's type-variable count; Map needs 2.
        if (tuple.r2.size() != mainList.size()) {
            String errorMsg = "The class: [" + tuple.r1.toString() + "] should contains genericType: " +
                    tuple.r2.toString() + " , but actual size is :" + mainList.size();
            throw new IllegalArgumentException(errorMsg);
        }

        // The new type's list is empty, so it counts as complete when it becomes an argument of an
        // outer type or the final result; its owner type is null.
        mainStack.push(new Tuple2(new ParameterizedTypeImpl(mainList.toArray(new Type[mainList.size()]), null, tuple.r1), new ArrayList<>()));

    }

    /**
     * 获取 <> 中的单个type
     *
     * @param mainList
     * @param mainStack
     */
    public static void getType(List<Type> mainList, LinkedList<Tuple2<Type, List<Type>>> mainStack) {

        Tuple2<Type, List<Type>> tuple = mainStack.pop();

        // An argument that is itself a generic class with no brackets, as in Map<List,String>, is
        // rejected; the size reported is the number of arguments collected so far.
        if (!tuple.r2.isEmpty()) {
            String errorMsg = "The class: [" + tuple.r1.toString() + "] should contains genericType: " +
                    tuple.r2.toString() + " , but actual size is :" + mainList.size();
            throw new IllegalArgumentException(errorMsg);
        }

        mainList.add(tuple.r1);
    }

    /**
     * build class
     *
     * @param sb
     * @param mainStack
     * @param appContextClassLoader
     * @throws ClassNotFoundException
     */
    public static void classBuild(StringBuilder sb, LinkedList<Tuple2<Type, List<Type>>> mainStack, ClassLoader appContextClassLoader) throws ClassNotFoundException {

        String s = sb.toString();
        //处理 extend实现 和 super继承
        Class clazz = extendCheck(s, appContextClassLoader);

        // An empty buffer pushes nothing. This lets a '>' directly after another '>' reuse the
        // nested type already on the main stack.
        if (!s.trim().isEmpty()) {
            if (clazz == null) {
                String className = s.trim();
                // A lone '?' is refused; wildcard types are not built.
                if (className.equals("?")) {
                    throw new IllegalArgumentException(NOT_SUPPORT_WILD_CHAR);
                }

                // With a loader given, the class is loaded and initialized through it; otherwise
                // Class.forName uses the caller's class loader.
                if (appContextClassLoader != null) {
                    clazz = Class.forName(className, true, appContextClassLoader);
                } else {
                    clazz = Class.forName(className);
                }
            }

            // Interfaces are tested first; interfaces also carry the abstract modifier, so
            // otherwise the abstract check below would report them with a different message.
            if (clazz.isInterface() && !excludeList.contains(clazz)) {
                String errorMsg = "The class: [" + clazz.getName() + "] should not be interface ";
                throw new IllegalArgumentException(errorMsg);
            }

            if (Modifier.isAbstract((clazz.getModifiers())) && !excludeList.contains(clazz)) {
                String errorMsg = "The class: [" + clazz.getName() + "] should not be Abstract ";
                throw new IllegalArgumentException(errorMsg);
            }
            // Pushes the class with its declared type variables as the slots its brackets must
            // fill.
            mainStack.push(genericTypeCheck(clazz));

            //拿到返回参数 清空temp sb
            sb.delete(0, sb.length());
        }
    }

    /**
     * 处理extend继承
     *
     * @param s
     * @param appContextClassLoader
     * @return
     * @throws ClassNotFoundException
     */
    public static Class extendCheck(String s, ClassLoader appContextClassLoader) throws ClassNotFoundException {
        // Only the first matching keyword form is used. "java.util.ArrayList extends
        // java.util.AbstractList" becomes "java.util.ArrayList |java.util.AbstractList" and splits
        // into child and parent. With no keyword the method returns null, and classBuild loads the
        // name itself.
        boolean extend = true;
        if (s.contains("extends ")) {
            s = s.replace("extends ", "|");
        } else if (s.contains(" extends")) {
            s = s.replace(" extends", "|");
        } else if (s.contains(" implements")) {
            s = s.replace(" implements", "|");
        } else if (s.contains("implements ")) {
            s = s.replace("implements ", "|");
        } else if (s.contains("super ")) {
            s = s.replace("super ", "|");
            extend = false;
        } else if (s.contains(" super")) {
            s = s.replace(" super", "|");
            extend = false;
        } else {
            return null;
        }
        // The -1 limit keeps empty trailing parts, and replace changes every occurrence, so a
        // repeated keyword yields three or more parts.
        String[] strings = s.split("\\|", -1);
        if (strings.length > 2) {
            throw new IllegalArgumentException(CANNOT_MULTI_EXTEND);
        }

        Class childClass;
        Class parentClass;

        if (appContextClassLoader != null) {
            childClass = Class.forName(strings[0].trim(), true, appContextClassLoader);
            parentClass = Class.forName(strings[1].trim(), true, appContextClassLoader);
        } else {
            childClass = Class.forName(strings[0].trim());
            parentClass = Class.forName(strings[1].trim());
        }
        // For extends or implements the right side must be a supertype of the left; for super the
        // left side must be a supertype of the right. In both cases the left-hand class is the one
        // that gets built.
        if (extend) {
            if (!parentClass.isAssignableFrom(childClass)) {
                String errorMsg = "The class [" + childClass.getName() + "] doesn't extend [" + parentClass.getName() + "]";
                throw new IllegalArgumentException(errorMsg);
            }

            return childClass;
        } else {
            if (!childClass.isAssignableFrom(parentClass)) {
                String errorMsg = "The class: [" + childClass.getName() + "] doesn't super [" + parentClass.getName() + "]";
                throw new IllegalArgumentException(errorMsg);
            }
            return childClass;
        }
    }

    /**
     * 获取类上的genericTypes, 并配合extend检查
     *
     * @param clazz
     * @return
     */
    public static Tuple2<Type, List<Type>> genericTypeCheck(Class clazz) {
        // A non-generic class gets an empty list, which marks it complete.
        List<Type> typesList = new ArrayList<>();
        if (clazz.getTypeParameters().length > 0) {
            for (TypeVariable typeVariable : clazz.getTypeParameters()) {
                typesList.add(typeVariable);
            }
        }

        return new Tuple2(clazz, typesList);
    }

    public static boolean check(char left, char right) {
        if (left == '<') {
            // True only for '<' paired with '>'.
            return right == '>';
        }
        return false;
    }
}
