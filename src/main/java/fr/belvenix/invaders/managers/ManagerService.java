/*
 * Declares the game server's REST endpoints as a Retrofit interface. ManagerServiceHelper.init
 * builds the implementation, and each method returns a Call that runs through execute or enqueue.
 * Signing up and logging in send no token and both answer with the same response type. Every other
 * endpoint sends the session token in the x-access-token header. The user and report lists take
 * fromLimit and maxLimit as path segments for paging.
 */
package fr.belvenix.invaders.managers;

import fr.belvenix.invaders.requests.RequestAttackUser;
import fr.belvenix.invaders.requests.RequestLogIn;
import fr.belvenix.invaders.requests.RequestShipBuy;
import fr.belvenix.invaders.requests.RequestSignUp;
import fr.belvenix.invaders.requests.models.User;
import fr.belvenix.invaders.requests.responses.ResponseAttackUser;
import fr.belvenix.invaders.requests.responses.ResponseBuyShip;
import fr.belvenix.invaders.requests.responses.ResponseCreatedItems;
import fr.belvenix.invaders.requests.responses.ResponseGetListBuildings;
import fr.belvenix.invaders.requests.responses.ResponseGetListSearches;
import fr.belvenix.invaders.requests.responses.ResponseGetListShips;
import fr.belvenix.invaders.requests.responses.ResponseGetListUsers;
import fr.belvenix.invaders.requests.responses.ResponseGetReports;
import fr.belvenix.invaders.requests.responses.ResponseSignUp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ManagerService {

    /**
     * The leading slash makes each path absolute, so it replaces the path of the base URL instead
     * of being appended to it; only the scheme and host of the base URL are used.
     */
    @POST("/api/v1/auth/create")
    Call<ResponseSignUp> createUser(@Body RequestSignUp user);

    @POST("/api/v1/auth/login")
    Call<ResponseSignUp> loginUser(@Body RequestLogIn user);

    @GET("/api/v1/users/get")
    Call<User> getUser(@Header("x-access-token") String token);

    @GET("/api/v1/users/{fromLimit}/{maxLimit}")
    Call<ResponseGetListUsers> getUsers(@Header("x-access-token") String token, @Path("fromLimit") int fromLimit, @Path("maxLimit") int maxLimit);

    @GET("/api/v1/buildings/list")
    Call<ResponseGetListBuildings> getBuildings(@Header("x-access-token") String token);

    /**
     * The building id goes into the URL and the item is sent as the JSON body; the answer is read
     * into the same type as that body.
     */
    @POST("/api/v1/buildings/create/{buildingId}")
    Call<ResponseCreatedItems> startBuilding(@Header("x-access-token") String token, @Path("buildingId") int buildingId, @Body ResponseCreatedItems buildingItem);

    @GET("/api/v1/searches/list")
    Call<ResponseGetListSearches> getSearches(@Header("x-access-token") String token);

    /**
     * Works like startBuilding, with the research id in the path and the item as the JSON body.
     */
    @POST("/api/v1/searches/create/{searchId}")
    Call<ResponseCreatedItems> startResearch(@Header("x-access-token") String token, @Path("searchId") int searchId, @Body ResponseCreatedItems researchItem);

    @GET("/api/v1/ships")
    Call<ResponseGetListShips> getFleetList(@Header("x-access-token") String token);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/ships/create/{shipId}")
    Call<ResponseBuyShip> buyShip(@Header("x-access-token") String token, @Path("shipId") Integer shipId, @Body RequestShipBuy shipSettings);

    /**
     * Shares ResponseGetListShips with getFleetList, so both endpoints' answers must fit the same
     * model.
     */
    @GET("/api/v1/fleet/list")
    Call<ResponseGetListShips> getUserFleet(@Header("x-access-token") String token);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/fleet/attack/{userName}")
    Call<ResponseAttackUser> attackUser(@Header("x-access-token") String token, @Path("userName") String userNameToAttack, @Body RequestAttackUser missionSettings);

    /**
     * Like getUsers, the two limits are placed in the path rather than sent as query parameters.
     */
    @GET("/api/v1/reports/{fromLimit}/{maxLimit}")
    Call<ResponseGetReports> getReports(@Header("x-access-token") String token, @Path("fromLimit") int fromLimit, @Path("maxLimit") int maxLimit);
}
