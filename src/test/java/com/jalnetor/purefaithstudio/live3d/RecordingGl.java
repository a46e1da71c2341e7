/*
 * Answers the GL20 calls of the libGDX headless backend through a dynamic proxy, so shaders link,
 * textures upload and draws run without a GPU. The proxy handler shares the id counter, the bound
 * texture, the texture widths and the position buffer. Each glDrawElements appends {bound texture
 * width, x, y} to draws, so tests can tell which texture was drawn where. Texture upload must come
 * before the draw, or the width is recorded as 0.
 */
package com.jalnetor.purefaithstudio.live3d;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A GL20 stand-in for the headless backend, which has no GL: shaders compile, ids are handed out,
 * and each draw call is recorded as the width of the bound texture and its first vertex's x, y.
 */
final class RecordingGl {
    /**
     * Index order matters, since glGetAttribLocation returns the list index. That puts a_position
     * at location 0, the location glVertexAttribPointer watches.
     */
    private static final List<String> ATTRIBUTES = Arrays.asList("a_position", "a_color", "a_texCoord0");

    /**
     * Each entry is {texture width, first vertex x, first vertex y}, in draw order.
     */
    final List<float[]> draws = new ArrayList<>();
    private final Map<Integer, Integer> textureWidths = new HashMap<>();
    private int nextId = 1;
    private int boundTexture;
    private FloatBuffer positions;

    final GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
        switch (method.getName()) {
            case "glGetShaderiv":
            case "glGetProgramiv":
                // Reports 3 active attributes and 0 uniforms. Every other query gets 1, which is
                // GL_TRUE, so compile and link status checks pass.
                int name = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, name == GL20.GL_ACTIVE_ATTRIBUTES ? ATTRIBUTES.size() : name == GL20.GL_ACTIVE_UNIFORMS ? 0 : 1);
                return null;
            case "glGetActiveAttrib":
                return ATTRIBUTES.get((Integer) args[1]);
            case "glGetAttribLocation":
                return ATTRIBUTES.indexOf(args[1]);
            case "glGenTexture":
            case "glGenBuffer":
            case "glCreateShader":
            case "glCreateProgram":
                // One counter serves textures, buffers, shaders and programs, so no two objects
                // share an id. Starting at 1 keeps 0, GL's "no object", unused.
                return nextId++;
            case "glBindTexture":
                boundTexture = (Integer) args[1];
                return null;
            case "glTexImage2D":
                // args[3] is the width argument of glTexImage2D. It is keyed by the texture bound
                // at that moment.
                textureWidths.put(boundTexture, (Integer) args[3]);
                return null;
            case "glVertexAttribPointer":
                // Only attribute 0 (a_position) with a FloatBuffer pointer, which is args[5], is
                // remembered as the vertex positions.
                if ((Integer) args[0] == 0 && args[5] instanceof FloatBuffer) {
                    positions = (FloatBuffer) args[5];
                }
                return null;
            case "glDrawElements":
                // Absolute gets read the first vertex whatever the buffer's position is. An
                // unknown texture records width 0.
                draws.add(new float[]{textureWidths.getOrDefault(boundTexture, 0), positions.get(0), positions.get(1)});
                return null;
            case "glGetString":
                // Returns a non-null string for version and extension queries.
                return "";
            default:
                Class<?> type = method.getReturnType();
                // Every other call returns a zero or false of its return type, or null for void
                // and object returns.
                return type == int.class ? 0 : type == boolean.class ? Boolean.FALSE : type == float.class ? 0f : null;
        }
    });
}
