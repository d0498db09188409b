package com.quaranor.bgc.object;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

@XStreamAlias("saved-configuration")
public class BoardParamsSavedData {
	@XStreamAlias("board-params")
	public BoardParams params = null;
	@XStreamAlias("profile")
	public BoardProfile profile = null;

	public BoardParamsSavedData(BoardParams params, BoardProfile profile) {
		this.params = params;
		this.profile = profile;
	}
	
	/**
	 * Builds the result inside the loaded params and returns that same object. Profile slots other
	 * than currentProfile share current's objects; any failure is rethrown with its message only.
	 */
	public BoardParams apply(BoardParams current, int currentProfile) throws Exception {
		try {
			params.curProfile = currentProfile;

			if(current.profiles.length < currentProfile + 1)
				throw new Exception("Current board params implementation does not support more than " + params.profiles.length + " profiles!");
			params.profiles = new BoardProfile[current.profiles.length];
			for(int i = 0; i < current.profiles.length; i++)
				params.profiles[i] = current.profiles[i];
			params.profiles[currentProfile] = profile;
			
			// replace loaded array fields that are missing or differ in length from the current ones
			Object[] loaded = new Object[]{ params, profile };
			Object[] cur = new Object[]{ current, current.profiles[currentProfile] };
			for(int i = 0; i < loaded.length; i++) {
				for(Field f : loaded[i].getClass().getFields()) {
					if(f.getType().isArray()) {
						Object obj = f.get(loaded[i]);
						Object cur_obj = f.get(cur[i]);
						// An array that is missing or whose length differs is swapped for
						// current's array, so the byte counts on the wire stay as the board expects.
						if(obj == null || Array.getLength(obj) != Array.getLength(cur_obj))
							f.set(loaded[i], cur_obj);
					}
				}
			}

			return params;
		}
		catch(Exception e) {
			throw new Exception("Error applying loaded params: " + e.toString());
		}

	}
	
}
