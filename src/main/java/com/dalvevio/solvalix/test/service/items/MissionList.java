/*
 * Holds a list of Mission objects; the field is null until assigned.
 */
package com.dalvevio.solvalix.test.service.items;

import java.util.List;

public class MissionList {
	public List<Mission> missions;
}
