/*
 * Bean info that adds nothing to SimpleBeanInfo's defaults.
 */
package MelvaTor.Games.common;

import java.beans.SimpleBeanInfo;

public class GamePlayerBeanInfo extends SimpleBeanInfo {
} // GamePlayerBeanInfo
