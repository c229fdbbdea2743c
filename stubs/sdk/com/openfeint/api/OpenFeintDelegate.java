// Stand-in for the OpenFeint SDK's delegate: the app overrides nothing in it.
package com.openfeint.api;

public abstract class OpenFeintDelegate {
}
