package org.lormetro.softmty.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NetworkOperations extends NetworkUtils {

    /**
     * Fetches beacon information from the server.
     *
     * @return The data retrieved.
     * @throws IOException
     */
    public static String getBeaconData(String url) throws IOException {
        return retrieveData(url);
    }

    /**
     * Fetches the itinerary information from the server.
     *
     * @param eventId The event from which the itinerary belongs.
     * @param userId The user requesting its own itinerary.
     *
     * @return The data retrieved.
     * @throws IOException
     */
    public static String getItineraryData(
            String eventId,
            long userId
    ) throws IOException {

        String itineraryUrl = "http://app.server.example/sites/portal/CloudWS/CloudWS_Get_Itinerarios.php?" +
                "evento=" + eventId +
                "&usuario=" +
                userId;

        String itineraryData = retrieveData(itineraryUrl);

        return itineraryData;
    }

    /**
     * Fetches the event information from the server.
     *
     * @param eventCode The code of the event.
     *
     * @return The data retrieved.
     * @throws IOException
     */
    public static String getEventData(String eventCode) throws IOException {

        String eventURL = "http://app.server.example/sites/portal/CloudWS/CloudWS_Get_Evento.php?" +
                "clave=" + parseEvent(eventCode) +
                "&lang=" + parseLang();

        String eventData = retrieveData(eventURL);

        return eventData;
    }

    /**
     * Fetches the questions information from server
     *
     * @param eventId The event id from which the questions belong.
     *
     * @return The data retrieved.
     * @throws IOException
     */
    public static String getQuestionData(String eventId) throws IOException {

        String questionUrl = "http://app.server.example/sites/portal/CloudWS/CloudWS_Get_Preguntas.php?" +
                "evento=" + parseIdEvent(eventId) +
                "&lang=" + parseLang();

        String questionData = retrieveData(questionUrl);

        return questionData;
    }

    /**
     * Fetches the session documents information from server
     *
     * @param eventCode The event id from which the documents belong.
     *
     * @return The data retrieved.
     * @throws IOException
     */
    public static String getSessionDocumentData(String eventCode) throws IOException {
        String documentsUrl = "http://app.server.example/sites/portal/CloudWS/CloudWS_Get_Otros.php?" +
                "evento=" + parseIdEvent(eventCode) +
                "&lang=" + parseLang();

        String documentsData = retrieveData(documentsUrl);

        return documentsData;
    }

    /**
     * Sends a question to server
     *
     * @param userId The user id which ask the question.
     * @param sessionId The session id in which the question is related.
     * @param mQuestion The question asked.
     *
     * @return The data retrieved.
     * @throws IOException
     */
    public static String sendQuestionData(long userId, long sessionId, String mQuestion)
            throws IOException {

        String askQuestionUrl = buildAskQuestionUrl(userId, sessionId, mQuestion);
        String askQuestionData = retrieveData(askQuestionUrl);

        return askQuestionData;
    }

    /**
     * Fetches the notifications information related to the event from server.
     *
     * @param eventId The event id from which the notifications belong.
     *
     * @return The data retrieved.
     * @throws IOException
     */
    public static String getNotificationsData(String eventId) throws IOException {

        String notificationUrl = "http://app.server.example/sites/portal/CloudWS/" +
                "CloudWS_Get_Alertas.php" +
                "?evento=" +
                eventId;

        String notificationsData = retrieveData(notificationUrl);

        return notificationsData;
    }

    /**
     * Gets the daily weather forecast of a given location.
     *
     * @param latitude The latitude of the location.
     * @param longitude The longitude of the location.
     *
     * @return The weather data of the location.
     * @throws IOException
     */
    public static String getWeatherForecast(double latitude, double longitude) throws IOException {

        String weatherURL = buildWeatherURL(latitude, longitude);

        String weatherForecast = retrieveData(weatherURL);

        return weatherForecast;
    }

    /**
     * Gets the current weather of a given location.
     *
     * @param latitude The latitude of the location.
     * @param longitude The longitude of the location.
     *
     * @return The weather data of the location.
     * @throws IOException
     */
    public static String getCurrentWeather(double latitude, double longitude) throws IOException {

        String weatherURL = buildCurrentWeatherURL(latitude, longitude);

        String currentWeather = retrieveData(weatherURL);

        return currentWeather;
    }

    /**
     * Gets the points of interest for a given event.
     *
     * @param eventId The event id.
     *
     * @return The point of interest data for the event.
     * @throws IOException
     */
    public static String getPointsInterest(long eventId) throws IOException {

        String pointsURL = "http://app.server.example/sites/portal/CloudWS/" +
                "CloudWS_Get_POI.php" +
                "?evento=" +
                eventId +
                "&lang=" +
                parseLang();

        String pointsData = retrieveData(pointsURL);

        return pointsData;
    }

    /**
     * Gets the emergency contact numbers for a given event.
     *
     * @param eventId The event id.
     *
     * @return The emergency contact numbers data for the event.
     * @throws IOException
     */
    public static String getEmergencyNumbers(long eventId) throws IOException {
        String emergencyURL = "http://app.server.example/sites/portal/CloudWS/" +
                "CloudWS_Get_Cont_Emergencias.php" +
                "?evento=" +
                eventId +
                "&lang=" +
                parseLang();

        String emergencyData = retrieveData(emergencyURL);

        return emergencyData;
    }

    /**
     * Gets the visits for a given event.
     *
     * @param eventId The event id.
     *
     * @return The visits data for the event.
     * @throws IOException
     */
    public static String getVisitData(long eventId) throws IOException {

        String visitsURL = "http://app.server.example/sites/portal/CloudWS/" +
                "CloudWS_Get_Visita.php" +
                "?evento=" +
                eventId +
                "&lang=" +
                parseLang();

        String visitsData = retrieveData(visitsURL);

        return visitsData;
    }

    /**
     * Gets the comments related to a given session from Server.
     *
     * @param sessionId The selected session.
     *
     * @return The comments data for the session.
     * @throws IOException
     */
    public static String getCommentsData(long sessionId) throws IOException {

        String commentsURL = "http://app.server.example/sites/portal/CloudWS/" +
                "CloudWS_Get_Comentarios.php" +
                "?sesion_id=" +
                sessionId;

        String commentsData = retrieveData(commentsURL);

        return commentsData;
    }

    /**
     * Upload a pending client visit to server
     * @throws IOException
     */
    public static String uploadPendingClientVisit(
            long clientVisitEventId,
            long clientVisitId,
            long clientVisitUserId,
            String clientVisitComment,
            int clientVisitRate)
            throws IOException {

        String pendingVisitURL = buildUploadPendingVisitURL(
                clientVisitEventId,
                clientVisitId,
                clientVisitUserId,
                clientVisitComment,
                clientVisitRate
        );

        String result = retrieveData(pendingVisitURL);
        return result;
    }

    /**
     * Registers an user into the server.
     *
     * @param name The name of the user
     * @param lastName The last name of the user
     * @param company The company of the user
     * @param position The position in the company of the user
     * @param email The email of the user
     * @param phonePrefix The phone prefix of the user
     * @param phone The phone of the user
     * @return The data retrieved.
     */
    public static String registerUser(
            String name,
            String lastName,
            String company,
            String position,
            String email,
            String phonePrefix,
            String phone,
            String country,
            String mEventId,
            long mIdUserEvent) throws IOException {

        name = name == null || name.length() < 1 ? "" : name;
        lastName = lastName == null || lastName.length() < 1 ? "" : lastName;
        company = company == null || company.length() < 1 ? "" : company;
        position = position == null || position.length() < 1 ? "" : position;
        company = company == null || company.length() < 1 ? "" : company;

        String registerUserURL = "http://app.server.example/sites/portal/CloudWS/CloudWS_Set_Usuario.php?" +
                "id_user_eve=" + mIdUserEvent +
                "&nombre=" + encodeQueryValue(name) +
                "&apellidos=" + encodeQueryValue(lastName) +
                "&email=" + encodeQueryValue(email) +
                "&pais=" + encodeQueryValue(country) +
                "&empresa=" + encodeQueryValue(company == null || company.length() < 1 ? "" : company) +
                "&puesto=" + encodeQueryValue(position) +
                "&lada=" + encodeQueryValue(phonePrefix) +
                "&telefono=" + encodeQueryValue(phone) +
                "&evento=" + encodeQueryValue(mEventId);
        String result = retrieveData(registerUserURL);

        return result;


    }

    /**
     * Sends the session rate to server
     * @param sessionId The session being rated
     * @param userId The user rating the session
     * @param rate The value of the rate
     */
    public static String sendSessionRate(long sessionId, long userId, long rate) throws IOException {

        String sendSessionRate = "http://app.server.example/sites/portal/CloudWS/" +
                "CloudWS_Set_Calificaciones.php?" +
                "sesion_id=" + sessionId +
                "&id_usuario=" + userId +
                "&calificacion=" + rate;

        String result = retrieveData(sendSessionRate);
        return result;
    }

    /**
     * Sends a session comment to server
     * @param sessionId The session related to the comment
     * @param comment The comment to be send
     * @param userEmail The email of the user
     */
    public static String sendComment(long sessionId, String comment, String userEmail) throws IOException {
        String sendComment = "http://app.server.example/sites/portal/CloudWS/" +
                "CloudWS_Set_Comentarios.php?" +
                "sesion_id=" + sessionId +
                "&comentario=" + encodeQueryValue(comment) +
                "&correo=" + encodeQueryValue(userEmail);

        String result = retrieveData(sendComment);

        return result;
    }

    /**
     * Sends an image pending to be uploaded to server
     * @param mPhotoUri The local image location
     * @param comment The comment to be send with the picture
     * @param encuestaId The poll which this image is related to.
     *
     * @return The server response.
     */
    public static String sendPendingImage(String mPhotoUri, String comment, String encuestaId)
            throws IOException {

        String response = sendPendingImageInternal(mPhotoUri, comment, encuestaId);
        return response;
    }

    /**
     * Sends a list of pending checks to server.
     * @param ids The ids to be checked.
     * @param pollId The poll id which is related to the entities list
     *
     * @return The server response.
     */
    public static String sendPendingChecks(String ids, String pollId) throws IOException {
        String sendPendingChecksURL = "http://app.server.example/sites/portal/CloudWS/" +
                "CloudWS_Set_Visita_Check.php?" +
                "cliente_visita_exito_id=" + ids +
                "&encuesta_id=" + pollId;

        String response = retrieveData(sendPendingChecksURL);
        return response;
    }

    /**
     * Builds the URL used to retrieve the weather forecast from the server.
     *
     * @param latitude The latitude of the location.
     * @param longitude The longitude of the location.
     *
     * @return The URL.
     */
    public static String buildWeatherURL(
            double latitude,
            double longitude) {

        final String urlBasePost = "http://api.openweathermap.org/data/2.5/forecast/daily?lat=";
        final String units = "&units=metric";

        return urlBasePost +
                latitude +
                "&lon=" +
                longitude +
                units +
                "&APPID=YOUR_OPENWEATHERMAP_APP_ID&lang=sp&cnt=4";
    }

    /**
     * Builds the URL used to retrieve the current weather information from the server.
     *
     * @param latitude The latitude of the location.
     * @param longitude The longitude of the location.
     *
     * @return The URL.
     */
    public static String buildCurrentWeatherURL(
            double latitude,
            double longitude) {

        final String urlBasePost = "http://api.openweathermap.org/data/2.5/weather?lat=";
        final String units = "&units=metric";

        return urlBasePost +
                latitude +
                "&lon=" +
                longitude +
                units +
                "&APPID=YOUR_OPENWEATHERMAP_APP_ID&lang=sp";
    }

    /**
     * Builds the URL used to retrieve a static image.
     *
     * @param eventImageName The name of the image.
     *
     * @return The URL.
     */
    public static String buildImageUrl(String eventImageName) {

        final String urlBase = "http://app.server.example/sites/portal/posters/";

        return urlBase +
                eventImageName;
    }

    /**
     * Builds the URL used to retrieve a visit image.
     * @param UUID The UUID used to store the image.
     * @param imageName The name of the image.
     *
     * @return The URL.
     */
    public static String buildVisitImageURL(String UUID, String imageName) {

        final String urlBase = "http://app.server.example/uploads/";

        return urlBase +
                UUID +
                "/" +
                imageName;
    }

    /**
     * Builds the URL used to retrieve a thumbed image.
     *
     * @param eventImageThumbName The name of the thumbed image.
     *
     * @return The URL.
     */
    public static String buildThumbImageUrl(String eventImageThumbName) {

        final String urlBase = "http://app.server.example/sites/portal/posters/";

        return urlBase +
                eventImageThumbName;
    }

    /**
     * Builds the URL used to retrieve a PDF session document.
     *
     * @param sessionPDF The name of the session document.
     *
     * @return The URL.
     */
    public static String buildSessionDocumentURL(String sessionPDF) {

        final String urlBase = "http://app.server.example/sites/portal/presentaciones/";

        return urlBase +
                sessionPDF;
    }

    /**
     * Builds the URL used to retrieve a image of a speaker.
     *
     * @param speakerPictureBase The name of the file with the image.
     *
     * @return The URL.
     */
    public static String buildSpeakerPictureURL(String speakerPictureBase) {

        final String urlBase = "http://app.server.example/sites/portal/ponentes/";

        return urlBase +
                speakerPictureBase;
    }

    /**
     * Builds the URL used to retrieve a event document.
     *
     * @param documentFileName The name of the file with the document.
     *
     * @return The URL.
     */
    public static String buildEventDocumentsURL(String documentFileName) {
        final String urlBase = "http://app.server.example/sites/portal/documentos/";

        return urlBase +
                documentFileName;
    }

    /**
     * Builds the URL used to retrieve a image of a sponsor.
     *
     * @param sponsorLogoImg The name of the file with the image.
     *
     * @return The URL.
     */
    public static String buildSponsorImage(String sponsorLogoImg) {

        final String urlBase = "http://app.server.example/sites/portal/patrocinadores/";

        return urlBase +
                sponsorLogoImg;
    }

    /**
     * Builds the URL used to register the device token into the server.
     *
     * @param userId The user ID.
     * @param token The token of the device.
     *
     * @return The URL.
     */
    public static String buildDeviceRegistrationURL(
            long userId,
            String token) {

        return "http://app.server.example/sites/portal/CloudWS/" +
                "CloudWS_Insert_Token.php" +
                "?id_usr=" +
                userId +
                "&token=" +
                encodeQueryValue(token) +
                "&disp=1";
    }

    /**
     * Builds the URL used to ask a live question at server.
     *
     * @return The URL.
     */
    private static String buildAskQuestionUrl(long userId, long sessionId, String mQuestion) {

        return "http://app.server.example/sites/portal/CloudWS/" +
                "CloudWS_Set_Pregunta_Usuario.php?" +
                "id=" + userId +
                "&id_sesion=" + sessionId +
                "&pregunta=" + parseQuestion(mQuestion);
    }

    /**
     * Builds the URL used to send the poll to server.
     *
     * @return The URL.
     */
    public static final String buildSendAnswersUrl(
            long userId,
            ArrayList<Integer> questionIds,
            ArrayList<Integer> answers) {

        StringBuilder sb = new StringBuilder("http://app.server.example/sites/portal/CloudWS/" +
                "CloudWS_Set_Respuestas.php?id=");

        sb.append(userId);
        sb.append("&resp=");

        int answerSizes = answers.size();
        for (int i = 0; i < answerSizes; i++) {
            sb.append(questionIds.get(i));
            sb.append("-");
            sb.append(answers.get(i));
            sb.append(",");
        }

        String url = sb.toString();
        return url.substring(0, url.length() - 1);
    }

    /**
     * Builds the URL used to view the PDF into Google Viewer.
     *
     * @return The URL.
     */
    public static final String buildGoogleDocURL(String url) {

        return "http://docs.google.com/viewer?embedded=true&url=" + url;
    }

    /**
     * @return The URL used to return a user ID through a QR code.
     */
    public static String buildUserQRUrl(long userId) {

        return "http://app.server.example/sites/portal/CloudWS/" +
                "CloudWS_Set_Usuario_Evento.php" +
                "?id=" +
                userId;
    }

    /**
     * @return The URL used to set a pending visit
     */
    private static String buildUploadPendingVisitURL(
            long clientVisitEventId,
            long clientVisitId,
            long clientVisitUserId,
            String clientVisitComment,
            int clientVisitRate) {

        return "http://app.server.example/sites/portal/CloudWS/" +
                "CloudWS_Set_Visita.php" +
                "?cliente_visita_id=" +
                clientVisitId +
                "&evento_id=" +
                clientVisitEventId +
                "&usuario_id=" +
                clientVisitUserId +
                "&comentario=" +
                encodeQueryValue(clientVisitComment) +
                "&calificacion=" +
                clientVisitRate;
    }

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends the poll answers
     * @param answersUrl The URL to be used in the next request.
     *
     * @return The result of the operation.
     * @throws IOException In case of errors.
     */
    public static String sendPollData(String answersUrl) throws IOException {
        String result = retrieveData(answersUrl);
        return result;
    }

    /**
     * Sends the user registration to backend.
     *
     * @return The server response.
     */
    public static String sendRegistrationToBackend(String url) throws IOException {

        String result = retrieveData(url);

        return result;
    }


}
