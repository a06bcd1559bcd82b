package MelvaTor.Games.SuperStar;

import MelvaTor.Games.common.GamePlayerBeanInfo;

/**
 * Bean info class for the SuperStarPlayer.
 */

public class SuperStarPlayerBeanInfo extends GamePlayerBeanInfo
{
}
