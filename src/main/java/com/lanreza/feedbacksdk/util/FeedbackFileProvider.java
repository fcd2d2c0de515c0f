/*
 * A final FileProvider subclass that adds no members of its own.
 */
package com.lanreza.feedbacksdk.util;

import androidx.core.content.FileProvider;

public final class FeedbackFileProvider extends FileProvider {}
