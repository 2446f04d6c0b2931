/*
 * Bundles several web-service response objects (user statistics, a latest score, a journey list
 * and one journey's details, a leaderboard, badges and user details) together with two flags,
 * validData and loggedIn, into one Serializable object that can be passed around whole. Callers
 * either supply every part through the full constructor, or start from the no-argument constructor
 * with its empty defaults and replace parts through the setters. No check ties validData to the
 * content; the flag holds only what the caller set.
 */
package com.talvaria.android.vanguard.dataobjects.journey.statistics;

import com.talvaria.android.vanguard.dataobjects.webservice.responses.ConfigClientBadgeDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.DriverUserDetailsFullDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.DriverUserLatestScoreResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.JourneyDetailsResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.JourneyMetadataResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.LeaderBoardResponseDto;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.UserStat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization of an instance only succeeds if every referenced DTO type, and each element
 * in the lists, is itself serializable; otherwise writing it throws NotSerializableException.
 */
public class JourneyStatisticsDataObject implements Serializable {

	List<UserStat> userStats;
	DriverUserLatestScoreResponseDto driverUserLatestScore;
	List<JourneyMetadataResponseDto> journeys;
	JourneyDetailsResponseDto journey;
	LeaderBoardResponseDto leaderboard;
	List<ConfigClientBadgeDto> badges;
	DriverUserDetailsFullDto user;
	boolean validData;
	boolean loggedIn;
	
	/**
	 * The hasValidData argument is stored in the validData field. Lists and DTOs are kept as the
	 * same references passed in, so later changes made by the caller show through here.
	 */
	public JourneyStatisticsDataObject(List<UserStat> userStats, DriverUserLatestScoreResponseDto driverUserLatestScore, List<JourneyMetadataResponseDto> journeys, JourneyDetailsResponseDto journey, LeaderBoardResponseDto leaderboard, List<ConfigClientBadgeDto> badges, DriverUserDetailsFullDto user, boolean hasValidData, boolean loggedIn) {

		this.userStats = userStats;
		
		this.driverUserLatestScore = driverUserLatestScore;
		
		this.journeys = journeys;
		
		this.journey = journey;
		
		this.leaderboard = leaderboard;
		
		this.badges = badges;
		
		this.user = user;	
		
		this.validData = hasValidData;
		
		this.loggedIn = loggedIn;
	}
	

	/**
	 * Starts with empty ArrayLists and fresh default DTO instances, so the getters return non-null
	 * values until a setter or caller replaces them with null; both flags start false.
	 */
	public JourneyStatisticsDataObject() {
		
        userStats = new ArrayList<UserStat>();
		driverUserLatestScore = new DriverUserLatestScoreResponseDto();
		journeys = new ArrayList<JourneyMetadataResponseDto>();
		journey = new JourneyDetailsResponseDto();
		leaderboard = new LeaderBoardResponseDto();
		badges = new ArrayList<ConfigClientBadgeDto>();
		user = new DriverUserDetailsFullDto();
		
		validData = false;

		loggedIn = false;
	}


	public boolean isLoggedIn() {
	
		return loggedIn;
	}


	public void setLoggedIn(boolean loggedIn) {
	
		this.loggedIn = loggedIn;
	}


	public boolean isValidData() {
		return validData;
	}


	public void setValidData(boolean validData) {
		this.validData = validData;
	}

	/**
	 * Returns the held list itself, so adding to or removing from the result changes this object.
	 */
	public List<UserStat> getUserStats() {
		return userStats;
	}


	public void setUserStats(List<UserStat> userStats) {
		this.userStats = userStats;
	}


	public DriverUserLatestScoreResponseDto getDriverUserLatestScore() {
		return driverUserLatestScore;
	}


	public void setDriverUserLatestScore(
			DriverUserLatestScoreResponseDto driverUserLatestScore) {
		this.driverUserLatestScore = driverUserLatestScore;
	}


	public List<JourneyMetadataResponseDto> getJourneys() {
		return journeys;
	}


	public void setJourneys(List<JourneyMetadataResponseDto> journeys) {
		this.journeys = journeys;
	}


	public JourneyDetailsResponseDto getJourney() {
		return journey;
	}


	public void setJourney(JourneyDetailsResponseDto journey) {
		this.journey = journey;
	}


	public LeaderBoardResponseDto getLeaderboard() {
		return leaderboard;
	}


	public void setLeaderboard(LeaderBoardResponseDto leaderboard) {
		this.leaderboard = leaderboard;
	}


	public List<ConfigClientBadgeDto> getBadges() {
		return badges;
	}


	public void setBadges(List<ConfigClientBadgeDto> badges) {
		this.badges = badges;
	}


	public DriverUserDetailsFullDto getUser() {
		return user;
	}


	public void setUser(DriverUserDetailsFullDto user) {
		this.user = user;
	}


	/**
	 * The text includes validData but not loggedIn.
	 */
	@Override
	public String toString() {
		return "JourneyStatisticsDataObject{" +
				"userStats=" + userStats +
				", driverUserLatestScore=" + driverUserLatestScore +
				", journeys=" + journeys +
				", journey=" + journey +
				", leaderboard=" + leaderboard +
				", badges=" + badges +
				", user=" + user +
				", validData=" + validData +
				'}';
	}
}
