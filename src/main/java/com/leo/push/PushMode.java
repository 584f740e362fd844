/*
 * Modes of PushService; onCreate starts at None, then switches to Pull.
 */
package com.leo.push;

enum PushMode {
  None, Push, Pull
}
