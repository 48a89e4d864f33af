// Stand-in for the controller's error of a filter that can't be translated.
package com.hp.mvisor.common.config;

public class SyntaxTranslationException extends Exception {
    private static final long serialVersionUID = 1L;
}
