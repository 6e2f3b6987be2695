/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.speech), which no registry serves: the error
 * handed to onEnd (null means the job ended well). The stand-in never reports one.
 */
package com.iflytek.speech;

public class SpeechError {
}
