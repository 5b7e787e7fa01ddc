/*
 * Dispatches a NativeCrashType to the matching CrashJniBridge method, one native call per
 * constant. INSTANCE is a stateless singleton, so callers need no setup before crash.
 */
package com.wellevia.android.library.crashsdk.nativecrash;

import com.wellevia.android.library.crashsdk.jni.CrashJniBridge;

/**
 * Triggers a chosen native fault, for testing the native handler.
 */
public enum NativeCrashExample {
    INSTANCE;

    public void crash(NativeCrashType type) {
        // A null type throws NullPointerException at the switch, before any native call is made.
        switch (type) {
            case BAD_ALLOC:
                CrashJniBridge.badAlloc();
                break;
            case BAD_CAST:
                CrashJniBridge.badCast();
                break;
            case BAD_TYPE_ID:
                CrashJniBridge.badTypeId();
                break;
            case DIVIDE_ZERO:
                CrashJniBridge.divideZero();
                break;
            case GRAMMAR_CRASH:
                CrashJniBridge.grammarCrash();
                break;
            case HEAP_OVER_FLOW:
                CrashJniBridge.heapOverFlow();
                break;
            case INVALID_ARGUMENT:
                CrashJniBridge.invalidArgument();
                break;
            case LENGTH_ERROR:
                CrashJniBridge.lengthError();
                break;
            case OUT_OF_MEMORY:
                CrashJniBridge.outOfMemory();
                break;
            case OUT_OF_RANGE:
                CrashJniBridge.outOfRange();
                break;
            case OVER_FLOW_ERROR:
                CrashJniBridge.overFlowError();
                break;
            case RUNTIME_ERROR:
                CrashJniBridge.runtimeError();
                break;
            case STACK_OVER_FLOW:
                CrashJniBridge.stackOverFlow();
                break;
        }
    }

    /**
     * Every constant needs a case in crash; the switch has no default, so a constant without a
     * case makes crash do nothing.
     */
    public enum NativeCrashType {
        BAD_ALLOC, BAD_CAST, BAD_TYPE_ID, DIVIDE_ZERO, GRAMMAR_CRASH, HEAP_OVER_FLOW,
        INVALID_ARGUMENT, LENGTH_ERROR, OUT_OF_MEMORY, OUT_OF_RANGE, OVER_FLOW_ERROR,
        RUNTIME_ERROR, STACK_OVER_FLOW
    }
}
